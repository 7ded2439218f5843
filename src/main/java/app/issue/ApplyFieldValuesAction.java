/*
 * Writes a map of attribute values onto one issue in a single session. Each entry with a non-null
 * value is set on the issue's SECONDARY sink, and each null entry removes that attribute. The
 * session is committed once, after all entries.
 */
package app.issue;

import java.util.Map;
import java.util.Set;

class ApplyFieldValuesAction implements Task {
  final Factory transactionSource;
  final FieldValue issue;
  final Map values;
  final IssueUploader owner;

  ApplyFieldValuesAction(IssueUploader owner, Factory transactionSource, FieldValue issue, Map values) {
    this.owner = owner;
    this.transactionSource = transactionSource;
    this.issue = issue;
    this.values = values;
  }

  public void execute() {
    IssueSession session = transactionSource.openSession();
    ArtifactSink artifactSink = session.getSink(issue, Flags.SECONDARY);
    // Map keys must be Artifacts; any other key type fails with ClassCastException at the casts
    // below.
    for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
      Object value = entry.getValue();
      if (value != null)
        artifactSink.set((Artifact) entry.getKey(), value);
      else
        artifactSink.remove((Artifact) entry.getKey());
    }
    session.commit();
  }
}
