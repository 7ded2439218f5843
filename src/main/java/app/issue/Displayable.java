package app.issue;

/**
 * Takes what the user gave in an editor or a confirmation that an action opened: whether it was
 * accepted, the text, whether it was confirmed, and the item it was shown for.
 */
public interface Displayable {
  void onResult(boolean ok, String text, boolean confirmed, ResultItem item);
}
