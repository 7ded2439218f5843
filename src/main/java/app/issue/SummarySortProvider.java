package app.issue;

import java.util.Comparator;

/**
 * Orders the links of a tree by the summary of their issue, ignoring case; links without one come
 * first.
 */
class SummarySortProvider implements SortProvider, Comparator {
  public int compare(Object o1, Object o2) {
    return summaryOf(o1).compareToIgnoreCase(summaryOf(o2));
  }

  private static String summaryOf(Object link) {
    IssueType summary = ((ItemDescriptor) link).getIssueType();
    return summary == null || summary.getName() == null ? "" : summary.getName();
  }
}
