package app.issue;

import java.io.File;

/**
 * Puts a chosen file into a text field of an edit form.
 */
public interface FileValueSetter {
  void setFileValue(EditContext ctx, TextValue field, File file);
}
