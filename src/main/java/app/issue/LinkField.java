/*
 * Adds to a field change the config, link name, storage binding and required keys of a link field.
 */
package app.issue;

import java.util.Collection;

public interface LinkField extends FieldChange {
  FieldType getFieldConfig();

  String getLinkName();

  FieldBinding getFieldStorage();

  Collection getRequiredFieldKeys();
}
