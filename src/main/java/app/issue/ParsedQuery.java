package app.issue;

/**
 * Search text that a SearchParser recognized.
 */
public interface ParsedQuery {
  GroupingContext getContext();

  String getExpression();
}
