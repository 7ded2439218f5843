package app.issue;

/**
 * The local change of one item that waits to be applied: apply hands the item's sink in the
 * session to the handler, which writes the change there, and settles the item's local edits.
 */
public class PendingChange {
  private final FieldValue item;

  public PendingChange(FieldValue item) {
    this.item = item;
  }

  public void apply(IssueSession session, ActionHandler handler) {
    handler.handle(session.getSink(item), session);
    ((StoreItem) item).settle();
  }
}
