package app.issue;

/**
 * Follows the text of a component: updateComment runs on each change of the text.
 */
public abstract class TextChangeHandler implements Refreshable {
  protected abstract void updateComment();

  public void refresh() {
    updateComment();
  }
}
