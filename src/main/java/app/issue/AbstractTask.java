package app.issue;

/**
 * The operation of a form's button: its name is the button's text, perform runs it on the
 * context of the form.
 */
public abstract class AbstractTask {
  private final String name;

  protected AbstractTask(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  protected abstract void perform(ActionContext context);
}
