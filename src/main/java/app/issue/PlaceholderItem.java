package app.issue;

/**
 * The entry of a list that stands for no value, shown under its text.
 */
class PlaceholderItem {
  private final String text;

  PlaceholderItem(String text) {
    this.text = text;
  }

  public String toString() {
    return text;
  }
}
