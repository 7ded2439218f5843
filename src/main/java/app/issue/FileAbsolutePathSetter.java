/*
 * Sets the given text field to the absolute path of the chosen file.
 */
package app.issue;

import java.io.File;

final class FileAbsolutePathSetter implements FileValueSetter {
  @Override
  public void setFileValue(EditContext ctx, TextValue field, File file) {
    field.setText(file.getAbsolutePath());
  }
}
