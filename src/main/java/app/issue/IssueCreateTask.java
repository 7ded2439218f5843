/*
 * A task that builds a new issue record in a freshly opened session and hangs it under a parent
 * issue through the owner's sub-attribute. It then commits the session and reports the new
 * record's field value through the caller's results array and an optional callback.
 */
package app.issue;

import org.almworks.util.TypedKey;

class IssueCreateTask implements Task {
  final CustomFieldAttributes owner;
  final Factory session;
  final ArtifactValue issueType;
  final String summary;
  final TypedKey fieldKey;
  final Object value;
  final FieldValue parentIssue;
  final FieldValue[] results;
  final CommitCallback callback;

  IssueCreateTask(CustomFieldAttributes owner, Factory session, ArtifactValue issueType, String summary, TypedKey fieldKey,
    Object value, FieldValue parentIssue, FieldValue[] results, CommitCallback callback) {

    this.owner = owner;
    this.session = session;
    this.issueType = issueType;
    this.summary = summary;
    this.fieldKey = fieldKey;
    this.value = value;
    this.parentIssue = parentIssue;
    this.results = results;
    this.callback = callback;
  }

  public void execute() {
    IssueSession s = session.openSession();
    ArtifactSink or = s.createSink();
    // The new record always gets the default new-issue project, and its parent is copied from the
    // chosen issue type.
    or.set(IssueAttributes.PROJECT, Defaults.NEW_ISSUE);
    or.set(IssueAttributes.PARENT, issueType.get(IssueAttributes.PARENT));
    or.set(IssueAttributes.SUMMARY, summary);
    or.set(IssueAttributes.TITLE, summary);
    or.set(IssueAttributes.FIELD_KEY, fieldKey);
    // A null value leaves VALUE unset on the record, so only the summary, title and field key are
    // written.
    if (value != null)
      or.set(IssueAttributes.VALUE, value);
    ArtifactSink ow = s.getSink(parentIssue);
    owner.subAttribute.setValue(ow, or.build());
    s.commit();
    // The result is written only after the commit, into slot 0, so the caller must pass an array
    // of at least one element.
    results[0] = or.build().getFieldValue();
    // The callback is optional and sees the session only after it has been committed.
    if (callback != null)
      callback.committed(s);
  }
}
