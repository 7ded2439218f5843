/*
 * Column giving a row's key, with two leading spaces when built indented, or an empty string when
 * the key is null.
 */
package app.issue;

final class IndentedTextColumn extends FieldSetSource<ItemDescriptor, String> {
  final boolean indented;

  IndentedTextColumn(boolean indented) {
    this.indented = indented;
  }

  @Override
  public String convert(ItemDescriptor viewRow) {
    String key = viewRow.getKey();
    return key != null ? indented ? "  " + key : key : "";
  }
}
