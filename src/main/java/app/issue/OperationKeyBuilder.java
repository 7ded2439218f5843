/*
 * Reads attachment fields into artifacts, names each one by a key, and passes every write to the
 * owner's applyChanges.
 */
package app.issue;

import org.almworks.util.Util;

class OperationKeyBuilder extends ArtifactReader<AttachmentFields> {
  final AttachmentFieldSet owner;

  public OperationKeyBuilder(AttachmentFieldSet owner, Artifact artifact, FieldBinding reader) {
    super(artifact, reader);
    this.owner = owner;
  }

  @Override
  public String getKey(AttachmentFields from) {
    // The file URL wins; otherwise the key is a prefixed upload or commit id, e.g. upload id "42"
    // gives "upload:42", and the prefixes keep the two id kinds from colliding.
    String fileUrl = (String) from.get(AttachmentFields.FILE_URL);
    if (fileUrl != null)
      return fileUrl;
    String upload = (String) from.get(AttachmentKeys.UPLOAD_ID);
    if (upload != null)
      return "upload:" + upload;
    String attached = (String) from.get(AttachmentKeys.COMMIT_ID);
    if (attached != null)
      return "commit:" + attached;
    // With no identifier at all, the assertion fails, and without assertions every such attachment
    // shares the key "unknown".
    assert false : from;
    return "unknown";
  }

  @Override
  public void initialize(ArtifactSink ai, AttachmentFields o, IssueProvider baseline) {
    owner.applyChanges(ai, o);
  }

  @Override
  public boolean applyChanges(ArtifactSink ai, AttachmentFields o, IssueProvider baseline) {
    return owner.applyChanges(ai, o);
  }

  /**
   * Compares only the file URL with the stored one; two null URLs count as a match.
   */
  public boolean matches(AttachmentFields o, Artifact previousOperation) {
    ArtifactValue existing = previousOperation.getFieldValue().getArtifactValue();
    Object existingFileUrl = owner.fileUrlColumn.get(existing);
    Object myFileUrl = o.get(AttachmentFields.FILE_URL);
    if (!Util.equals(myFileUrl, existingFileUrl))
      return false;
    return true;
  }
}
