package app.issue;

import java.util.List;

/**
 * The chosen options of a list editor: read as one value, set from a list of values.
 */
interface OptionSelection {
  Object getValue();

  void setValues(List values);
}
