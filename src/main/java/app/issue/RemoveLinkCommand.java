/*
 * A background SOAP task for REMOVE_LINK that carries a link id, source and target ids and a
 * recursive flag. releaseContext, closeSafely and collectItems return the source id, the target id
 * and the flag.
 */
package app.issue;

public class RemoveLinkCommand extends BackgroundTask2 {
  private final int linkId;
  private final int sourceId;
  private final int targetId;
  private final boolean recursive;

  public RemoveLinkCommand(ContextProviderSet contextProvider, int linkId, int sourceId, int targetId, boolean recursive, ContentSource contentSource) {
    super(SoapMethod.REMOVE_LINK, contextProvider, contentSource);
    this.linkId = linkId;
    this.sourceId = sourceId;
    this.targetId = targetId;
    this.recursive = recursive;
  }

  public int getLinkId() {
    return linkId;
  }

  public int releaseContext() {
    return sourceId;
  }

  public int closeSafely() {
    return targetId;
  }

  public boolean collectItems() {
    return recursive;
  }
}
