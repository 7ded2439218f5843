package app.issue;

/**
 * An issue value field whose value source is the project binding taken from the setup's field
 * bindings.
 */
final class ProjectFieldDescriptor extends AbstractIssueValueField {

  ProjectFieldDescriptor(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext setup) {
    return setup.fieldBindings.projectField;
  }
}
