package app.issue;

/**
 * A part of a shown text, from start to end, that runs an action when clicked.
 */
public class TextRegion {
  private final int start;
  private final int end;
  private final String text;
  private BaseIssueAction action;

  public TextRegion(int start, int end, String text) {
    this.start = start;
    this.end = end;
    this.text = text;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public String getText() {
    return text;
  }

  public BaseIssueAction getAction() {
    return action;
  }

  public void setAction(BaseIssueAction action) {
    this.action = action;
  }
}
