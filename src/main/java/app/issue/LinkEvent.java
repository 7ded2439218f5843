package app.issue;

/**
 * A change of links in the local store, with the write counter of the commit that made it.
 */
public class LinkEvent {
  private final Wcn wcn;

  public LinkEvent(Wcn wcn) {
    this.wcn = wcn;
  }

  public Wcn getListener() {
    return wcn;
  }
}
