package app.issue;

import java.util.regex.Pattern;

public class IssueKeyParser implements SearchParser {
  /**
   * Matches digit runs separated by commas, semicolons, spaces or tabs, as in "12, 34;56". The
   * whole input must match, so a leading or trailing separator fails.
   */
  private static final Pattern KEY_PATTERN = Pattern.compile("\\d+([,; \t]+\\d+)*");

  public ParsedQuery parse(String input) {
    // null means this parser does not handle the input.
    if (input == null || !KEY_PATTERN.matcher(input).matches())
      return null;

    return new IssueGroupBuilder(this, input);
  }

  public int getPriority() {
    return 100;
  }

  public String getName() {
    return "issue key";
  }
}
