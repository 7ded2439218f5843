/*
 * Pairs a search text with the fields to search; neither reference changes after construction.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Search marker: words to find in the given text fields.
 */
public class TextFieldsFilter extends BaseMarker {
  private final String text;
  private final Set fields;

  public TextFieldsFilter(String text, Collection fields) {
    this.text = text;
    // The set is wrapped read-only, so callers of getFields cannot add or remove fields through
    // it.
    this.fields = Collections.unmodifiableSet(Collections15.linkedHashSet(fields));
  }

  public String getText() {
    return text;
  }

  public Set getFields() {
    return fields;
  }
}
