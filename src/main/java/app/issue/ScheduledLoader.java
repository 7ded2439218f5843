package app.issue;

class ScheduledLoader extends AbstractRemoteTask {
  private final AttachmentDownloadTask source;

  public ScheduledLoader(ProjectContext projectContext, AttachmentDownloadTask hotSource) {
    super(projectContext, hotSource.getContext(), false);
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
    AttachmentLoader sl = client.submit(attachmentId, new UrlGetMethodFactory(this, attachmentId));
    source.setLoader(sl);
    // Clears the http entry once the load is handed to the source.
    source.getContext().put(ClientKeys.httpKey, (Object) null);
  }
}
