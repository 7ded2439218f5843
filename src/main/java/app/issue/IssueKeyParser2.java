/*
 * Upper-cases the text and, when all of it matches the key list pattern, returns a
 * SplitFilterFactory over it; null or any other text gives null.
 */
package app.issue;

import org.almworks.util.Util;

class IssueKeyParser2 implements Parser2 {
  public ParseResult parse(String text) {
    if (text == null)
      return null;
    text = Util.upper(text);
    if (JiraConnector.KEY_LIST_PATTERN.matcher(text).matches()) {
      return new SplitFilterFactory(this, text);
    }
    return null;
  }

  public String getName() {
    return "issue key";
  }

  public int getPriority() {
    return 100;
  }
}
