package app.issue;

/**
 * An entry that asks the user to confirm: its title and the description of what is confirmed;
 * there is no text to edit. The handler gets the answer.
 */
public class ConfirmationItem extends ActionItem.Editor {
  ConfirmationItem(Object context, String title, String description, Displayable handler) {
    super(context, title, null, description, handler, null);
  }

  public static ConfirmationItem create(Object context, String title, String text, String description,
    Displayable handler)
  {
    return new ConfirmationItem(context, title, description, handler);
  }
}
