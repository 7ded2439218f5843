package app.issue;

class ScheduledLoader extends AbstractRemoteTask {
  private final HotSource source;

  public ScheduledLoader(ProjectContext projectContext, HotSource hotSource) {
    super(projectContext, hotSource.getAbortGuard(), false);
    source = hotSource;
  }

  /**
   * Batching is allowed only when the source gives up its context.
   */
  @Override
  public boolean isBatchable() {
    return source.releaseContext();
  }

  @Override
  public void execute() {
    Output client = getClient();
    String attachmentId = source.getAttachmentId();
    LoadHandle sl = client.submit(attachmentId, new UrlGetMethodFactory(this, attachmentId));
    source.setLoader(sl);
    // Clears the http entry once the load is handed to the source.
    source.getAbortGuard().put(ClientKeys.httpKey, (Object) null);
  }
}
