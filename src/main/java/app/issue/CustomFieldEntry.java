package app.issue;

import java.util.List;

/**
 * A custom field of an issue as read from the server: field id, the field type's key, the field's
 * name and the values read for it.
 */
public class CustomFieldEntry {
  private final String id;
  private final String plain;
  private final String name;
  private final List selectedValues;

  public CustomFieldEntry(String id, String plain, String name, List selectedValues) {
    this.id = id;
    this.plain = plain;
    this.name = name;
    this.selectedValues = selectedValues;
  }

  public String getId() {
    return id;
  }

  public String getPlain() {
    return plain;
  }

  public String getName() {
    return name;
  }

  public List getSelectedValues() {
    return selectedValues;
  }
}
