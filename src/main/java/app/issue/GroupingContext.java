package app.issue;

/**
 * What parsed the search text that a grouping shows, by name and priority.
 */
public interface GroupingContext {
  String getName();

  int getPriority();
}
