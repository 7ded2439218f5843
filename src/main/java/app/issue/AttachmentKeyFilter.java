/*
 * Prunes a map of attachment keys down to those that no issue of the current project already
 * holds. accept first drops keys whose first character is neither a letter nor a digit. It then
 * queries the project's issues, turns each attachment that issueLookup yields into a name via
 * keyResolver, and removes that name from the map in place.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AttachmentKeyFilter implements ComponentVisitor<Map> {
  final TextListField issueLookup;
  final LabelField keyResolver;
  final SyncController context;

  AttachmentKeyFilter(SyncController context, TextListField issueLookup, LabelField keyResolver) {
    this.context = context;
    this.issueLookup = issueLookup;
    this.keyResolver = keyResolver;
  }

  @Override
  public void accept(Map files) {
    if (files.isEmpty()) {
      return;
    }
    // A key like "#tmp" is dropped here while "a.txt" stays; the second emptiness check skips the
    // query when nothing is left.
    removeSpecialKeys(files);
    if (files.isEmpty()) {
      return;
    }
    final Factory factory = context.connection.getIssueFactory();
    final CommandFactory commandFactory = factory.getCommandFactory();
    // Both conditions are exact matches: the connection's project key, and the project artifact
    // type from the container's field bindings.
    Expression expr = commandFactory.and(
      commandFactory.equalTo(IssueAttributes.PROJECT_FIELD, context.connection.getSettings().getProjectKey(), true),
      commandFactory.equalTo(IssueAttributes.ARTIFACT_TYPE, context.connection.getContainer().fieldBindings.project, true)
    );

    final List issues = factory.getQuery().filter(expr).toList();

    if (issues == null || issues.isEmpty()) {
      return;
    }

    for (Iterator it = issues.iterator(); it.hasNext();) {
      final Artifact issue = (Artifact) ((ArtifactValue) it.next());
      final Object files1 = issueLookup.getValue(issue);
      if (files1 == null) {
        continue;
      }
      // Values other than an Artifact array are skipped.
      if (!(files1 instanceof Artifact[])) {
        assert false : files1;
        continue;
      }
      final Artifact[] files2 = (Artifact[]) files1;
      for (int i = 0; i < files2.length; i++) {
        final Artifact file = files2[i];
        final String attachmentKey = keyResolver.nameOf(file);
        files.remove(attachmentKey);
        // Returning as soon as the map is empty avoids scanning the remaining issues.
        if (files.isEmpty()) {
          return;
        }
      }
    }
  }

  private void removeSpecialKeys(Map files) {
    for (final Iterator i = files.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      String key = (String) entry.getKey();
      // Null and empty keys are kept, since they have no first character to test.
      if (key == null || key.isEmpty()) {
        continue;
      }
      char c = key.charAt(0);
      if (!Character.isLetterOrDigit(c)) {
        i.remove();
      }
    }
  }
}
