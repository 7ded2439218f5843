/*
 * Writes one field of an issue at a given position. The PRIMARY values are always written, and the
 * SECONDARY values are written too only when the export state reports the issue as not updated.
 */
package app.issue;

class FieldUpdateAction implements Task {
  final FieldValue issue;
  final String fieldId;
  final int position;
  final ExportState predicate;
  final IssueUploader owner;

  FieldUpdateAction(IssueUploader uploader, FieldValue i, String fieldId, int position, ExportState predicate) {
    owner = uploader;
    issue = i;
    this.fieldId = fieldId;
    this.position = position;
    this.predicate = predicate;
  }

  public void execute() {
    JiraContext context = owner.getJiraContext();
    IssueFields scheme = context.getContainer().fieldBindings;
    IssueUploader.writeIssueFields(issue, context, scheme, fieldId, position, Flags.PRIMARY);
    if (!predicate.isUpdated())
      IssueUploader.writeIssueFields(issue, context, scheme, fieldId, position, Flags.SECONDARY);
  }
}
