/*
 * Converts a NamedOption to the decimal string of its id.
 */
package app.issue;

final class IssueValueStringifier extends FieldSetSource<NamedOption, String> {
  @Override
  public String convert(NamedOption namedOption) {
    return String.valueOf(namedOption.getId());
  }
}
