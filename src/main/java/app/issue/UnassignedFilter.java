/*
 * Accepts only worklog values whose id field is still null.
 */
package app.issue;

class UnassignedFilter extends AbstractFilter<ArtifactValue> {
  final WorklogManager manager;

  UnassignedFilter(WorklogManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean accepts(ArtifactValue value) {
    return manager.idField.getValue(value) == null;
  }
}
