package app.issue;

import java.util.Set;

class FieldSetProvider extends FieldSetSource {
  final IssueFilterBinding owner;

  FieldSetProvider(IssueFilterBinding owner) {
    this.owner = owner;
  }

  @Override
  public Set getFields(ResolvedSetLoader data) {
    // Returns the loader's own set, not a copy.
    return data.getValues();
  }
}
