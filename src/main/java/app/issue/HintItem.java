package app.issue;

/**
 * A row of an edit form that only shows a hint, in HTML, between the rows of field editors.
 */
class HintItem implements QueryClause {
  private final String text;

  HintItem(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public String toString() {
    return text;
  }
}
