/*
 * An upload error built from a list of problem strings, numbered one per line into details that
 * feed both the log message and the user-facing text; the list is kept as an unmodifiable copy.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

public class HtmlFormUpdateError extends UploadException {
  private final List problems;

  private HtmlFormUpdateError(String message, String title, String details, List problems) {
    super(message, title, details, UploadError.GENERIC_UPDATE);
    this.problems = Collections15.unmodifiableListCopy(problems);
  }

  public static HtmlFormUpdateError fromProblems(List problems) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < problems.size(); i++) {
      String problem = (String) problems.get(i);
      if (i > 0) b.append('\n');
      // Numbering starts at 1, so problems a and b give '1. a', a newline, then '2. b'.
      b.append(i + 1).append(". ").append(problem);
    }
    String details = b.toString();
    String message = "html form update problems:\n" + details;
    String userTitle = "Error Updating JIRA";
    String userMessage = "Error Updating JIRA\n\nWe have tried to upload data to JIRA using HTML form, but JIRA server responded with the following errors. Please contact support.\n\n" + details;
    return new HtmlFormUpdateError(message, userTitle, userMessage, problems);
  }

  public List getProblems() {
    return problems;
  }
}
