package app.issue;

/**
 * Brings one side of an edit up to date with the other each time it is refreshed. Handlers made
 * from another handler share its context.
 */
abstract class ChangeHandler implements Refreshable {
  private final Object context;

  protected ChangeHandler() {
    this(null);
  }

  protected ChangeHandler(Object context) {
    this.context = context;
  }

  public Object getContext() {
    return context;
  }

  public void refresh() {
    update();
  }

  protected abstract void update();
}
