/*
 * Decides whether a local and a remote attachment record are the same. If the remote user value is
 * present, it must equal the expected project, ignoring case. Both file names must be present and
 * equal, ignoring case. Sizes must agree only when both are known.
 */
package app.issue;

class DuplicateIssueMatcher extends RecordMatcher {
  final String expectedProject;

  DuplicateIssueMatcher(AttachmentFieldSet context, String expectedProject) {
    this.context = context;
    this.expectedProject = expectedProject;
  }

  @Override
  public boolean matches(ArtifactValue local, ArtifactValue remote) {
    String remoteProject = (String) context.userColumn.getValue(remote);
    if (remoteProject != null && !remoteProject.equalsIgnoreCase(expectedProject)) {
      return false;
    }
    String v1 = (String) context.fileNameColumn.getValue(local);
    String v2 = (String) context.fileNameColumn.getValue(remote);
    if (v1 == null || v2 == null || !v1.equalsIgnoreCase(v2)) {
      return false;
    }
    v1 = (String) context.sizeColumn.getValue(local);
    v2 = (String) context.sizeColumn.getValue(remote);
    if (v1 != null && v2 != null && !v1.equals(v2)) {
      return false;
    }
    return true;
  }

  final AttachmentFieldSet context;
}
