package app.issue;

import java.util.function.Function;

import org.almworks.util.TypedKey;

/**
 * The issue fields' keys as read from an issue's stored versions: each stands for the issue field
 * of the same name and reads that field's value from a version, as the field set's field of it
 * holds it.
 */
public class IssueKeys extends TypedKey {
  public static final IssueKeys KEY = new IssueKeys(IssueField.KEY, fields -> fields.key);
  public static final IssueKeys PARENT = new IssueKeys(IssueField.PARENT, fields -> fields.parent);
  public static final IssueKeys PROJECT = new IssueKeys(IssueField.PROJECT, fields -> fields.project);
  public static final IssueKeys REPORTER_USER = new IssueKeys(IssueField.REPORTER_USER, fields -> fields.reporter);
  public static final IssueKeys TYPE = new IssueKeys(IssueField.TYPE, fields -> fields.type);
  public static final IssueKeys ASSIGNEE_USER = new IssueKeys(IssueField.ASSIGNEE_USER, fields -> fields.assignee);
  public static final IssueKeys PRIORITY = new IssueKeys(IssueField.PRIORITY, fields -> fields.priority);
  public static final IssueKeys STATUS = new IssueKeys(IssueField.STATUS, fields -> fields.status);

  private final Function<IssueFieldSet, FilterOperator> operator;

  private IssueKeys(IssueField field, Function<IssueFieldSet, FilterOperator> operator) {
    super(field.getName(), field.getValueClass());
    this.operator = operator;
  }

  /**
   * The field's value in the version as the forms read it (for the type, the type value that tells
   * a sub-task), through the field set of the version's connection; null for no version, a version
   * of no connection, or when the version holds no value of the field.
   */
  public Object getFrom(ArtifactValue version) {
    IssueSource source = version == null ? null
      : IssueSource.resolveFor(version, (WorkspaceService) ServiceLocator.get(WorkspaceService.class));
    return source == null ? null : new ListedIssue(version, source).getValue(operator.apply(source.getFieldContext().getFields()));
  }
}
