/*
 * Merges local and server issue values into request parameters.
 */
package app.issue;

public abstract class ValueMerger {
  public abstract void merge(IssueValues localValue, IssueValues serverValue, IssueRequestParams target);
}
