/*
 * Parse result over a fixed text. It builds a filter from the given objects, passed through
 * KeyLists.normalizeKeys and KeyLists.distinct, together with the text split into tokens.
 */
package app.issue;

import java.util.Collection;

class SplitFilterFactory implements ParseResult {
  private final String text;
  final IssueKeyParser2 issues;

  public SplitFilterFactory(IssueKeyParser2 issues, String text) {
    this.issues = issues;
    this.text = text;
  }


  public ItemFilter createFilter(Collection objects) {
    Collection attach = KeyLists.distinct(KeyLists.normalizeKeys(objects));
    // Any run of commas, semicolons, spaces or tabs separates tokens; e.g. "A-1, A-2;A-3" gives
    // A-1, A-2, A-3, while a leading separator yields an empty first token.
    String[] tokens = text.split("[,; \t]+");
    return new ContributorPanelHandler(this, text, "", attach, tokens);
  }


  public FilterSource getSource() {
    return issues;
  }


  public String getText() {
    return text;
  }


  public Collection normalize(Collection values) {
    return KeyLists.normalizeKeys(values);
  }
}
