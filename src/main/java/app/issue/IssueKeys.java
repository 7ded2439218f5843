package app.issue;

import org.almworks.util.TypedKey;

/**
 * The issue fields' keys as read from an issue's stored versions: each stands for the issue field
 * of the same name and reads that field's value from a version.
 */
public class IssueKeys extends TypedKey {
  public static final IssueKeys KEY = new IssueKeys(IssueField.KEY);
  public static final IssueKeys PARENT = new IssueKeys(IssueField.PARENT);
  public static final IssueKeys PROJECT = new IssueKeys(IssueField.PROJECT);
  public static final IssueKeys REPORTER_USER = new IssueKeys(IssueField.REPORTER_USER);
  public static final IssueKeys TYPE = new IssueKeys(IssueField.TYPE);
  public static final IssueKeys ASSIGNEE_USER = new IssueKeys(IssueField.ASSIGNEE_USER);
  public static final IssueKeys PRIORITY = new IssueKeys(IssueField.PRIORITY);
  public static final IssueKeys STATUS = new IssueKeys(IssueField.STATUS);

  private final IssueField field;

  private IssueKeys(IssueField field) {
    super(field.getName(), field.getValueClass());
    this.field = field;
  }

  /**
   * Null for no version or when the version holds no value of the field.
   */
  public Object getFrom(ArtifactValue version) {
    return version == null ? null : version.get(field);
  }
}
