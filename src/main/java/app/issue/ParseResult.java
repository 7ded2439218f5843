package app.issue;

import java.util.Collection;

/**
 * Search text that a Parser2 recognized, ready to be run over the chosen connections.
 */
public interface ParseResult {
  /**
   * The filter that shows what the text names in the given connections.
   */
  ItemFilter createFilter(Collection connections);

  FilterSource getSource();

  String getText();

  Collection normalize(Collection values);
}
