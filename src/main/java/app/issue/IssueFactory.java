package app.issue;

/**
 * Makes the local records of new issues.
 */
public class IssueFactory {
  /**
   * A new local issue of the connection, written to the store at once so that its form edits an
   * item of the store; it is uploaded as a new issue. It keeps under LinkKey.KEY the key of the
   * form that edits it.
   */
  public static FieldValue createRecord(IssueSource source) {
    IssueSession session = source.getStore().openSession();
    ArtifactSink sink = session.createSink();
    source.applyDefaults(sink);
    // made in the issue type as the store's issues are, so that a lookup of issues by id (a parent's
    // sub-task, a link) finds the record once the server has created it
    sink.set(IssueAttributes.SOURCE, source.getFieldContext().fieldBindings.project);
    sink.set(IssueAttributes.CONNECTION, source.getProjectKey());
    sink.set(LinkKey.KEY, new LinkKey() {
    });
    session.commit();
    return sink.build().getFieldValue();
  }
}
