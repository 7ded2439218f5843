/*
 * Adapts a ResolvedSetLoader into the Set of values it holds for the owning filter binding.
 */
package app.issue;

import java.util.Set;

class FieldSetProvider extends FieldSetSource<ResolvedSetLoader, Set> {
  final IssueFilterBinding owner;

  FieldSetProvider(IssueFilterBinding owner) {
    this.owner = owner;
  }

  @Override
  public Set convert(ResolvedSetLoader data) {
    return data.getValues();
  }
}
