package app.issue;

/**
 * One commit of the local store, told to its listeners: the write counter it reached.
 */
public class ChangeInfo {
  private final Wcn change;

  public ChangeInfo(Wcn change) {
    this.change = change;
  }

  public Wcn getChange() {
    return change;
  }
}
