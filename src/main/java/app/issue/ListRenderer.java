package app.issue;

import java.util.List;

/**
 * Writes the text of a list of values into an output.
 */
public interface ListRenderer {
  void render(Ruler ruler, TextOutput output, List list);
}
