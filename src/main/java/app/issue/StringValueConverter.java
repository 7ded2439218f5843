/*
 * Converts a link direction to its name, and null to null.
 */
package app.issue;

final class StringValueConverter extends FieldSetSource<LinkDirection, String> {
  @Override
  public String convert(LinkDirection direction) {
    return direction == null ? null : direction.getName();
  }
}
