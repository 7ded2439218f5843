package app.issue;

/**
 * What made a search result: a parser of search text, by name and priority.
 */
public interface FilterSource {
  String getName();

  /**
   * Results of parsers with a higher priority come first.
   */
  int getPriority();
}
