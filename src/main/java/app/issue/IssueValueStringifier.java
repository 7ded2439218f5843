package app.issue;

final class IssueValueStringifier extends FieldSetSource {
  @Override
  public String stringify(NamedOption namedOption) {
    // Uses the option's id, not its name, as the string form.
    return String.valueOf(namedOption.getId());
  }
}
