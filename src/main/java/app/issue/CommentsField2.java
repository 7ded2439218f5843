/*
 * Keeps an issue's stored comment artifacts in step with the comment list the server returned, and
 * writes stored comments into an outgoing request. apply reads the server list, and matchComments
 * pairs each server comment with a stored artifact. When any comment stays unpaired, syncComments
 * runs a retried fetch task, and the resulting array is stored through fieldSearcher. storeComment
 * turns one server comment into stored attributes through the owner. writeTo walks the stored
 * comment values and adds one request entry for each comment the owner's filter accepts.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.almworks.util.Log;
import org.almworks.util.Util;

class CommentsField2 implements LinkField {
  final CommentAttributes owner;
  private final IssueField jiraField;
  private final FieldBinding fieldSearcher;
  private final String displayName;

  public CommentsField2(CommentAttributes owner, IssueField jiraField,
    FieldBinding fieldSearcher, String displayName) {
    this.owner = owner;
    this.jiraField = jiraField;
    this.fieldSearcher = fieldSearcher;
    this.displayName = displayName;
  }

  @Override
  public String getKey() {
    return "Comments";
  }


  @Override
  public void apply(ArtifactSink issueInfo, IssueBuilder result, IssueProvider provider) {
    List serverComments = (List) result.getValue(jiraField);
    // A missing server list leaves the stored comments as they are rather than clearing them.
    if (serverComments == null) return;

    Artifact[] localComments = (Artifact[]) fieldSearcher.loadValue(issueInfo);

    int count = serverComments.size();
    // result2 has one slot per server comment, in server order; matchComments fills it, and
    // syncComments receives the partly filled array.
    Artifact[] result2 = new Artifact[count];
    if (!matchComments(serverComments, localComments, count, result2))
      result2 = syncComments(issueInfo, serverComments, count, result2, provider);

    fieldSearcher.setValue(issueInfo, result2);
  }

  /**
   * Tries to match list of server comments with local comment records.
   * @return true if all server comments found local artifacts, false if some artifacts failed to resolve and should be downloaded explicitly
   */
  private boolean matchComments(List serverComments, Artifact[] localComments, int count, Artifact[] result2) {
    boolean ok = true;
    // localShift is the offset between a server index and the local index of its last match, so
    // when both lists share an order each search starts right at its partner. Example: server [A,
    // B, C] and local [X, A, B, C] give a shift of 1 once A matches at index 1, so B is tried
    // first at 2 and C at 3.
    int localShift = 0;
    for (int i = 0; i < count; i++) {
      ChangeAuthorInfo info = (ChangeAuthorInfo) serverComments.get(i);
      Artifact localComment = null;
      if (localComments != null && localComments.length > 0) {
        // The start is clamped to the last local index, so a shift that runs past the array still
        // checks that last element.
        int j0 = Math.min(i + localShift, localComments.length - 1);
        for (int j = j0; j < localComments.length; j++) {
          if (owner.matchesFilter(info, localComments[j])) {
            localComment = localComments[j];
            localShift = j - i;
            break;
          }
        }
        // When nothing matches from j0 onward, the shift is reset to 0 and indices 0 to j0-1 are
        // searched, so comments stored out of order are still found.
        if (localComment == null) {
          localShift = 0;
          for (int j = 0; j < j0; j++) {
            if (owner.matchesFilter(info, localComments[j])) {
              localComment = localComments[j];
              break;
            }
          }
        }
      }
      result2[i] = localComment;
      // A single unmatched slot makes the method return false, which sends apply on to
      // syncComments.
      ok &= localComment != null;
    }
    return ok;
  }

  private Artifact[] syncComments(ArtifactSink issueInfo, List serverComments, int count, Artifact[] result2, IssueProvider provider) {
    try {
      // One-element holder handed to the task; if it holds an InterruptedException after the
      // retries, the thread's interrupt flag is set again and that exception is rethrown.
      InterruptedException[] interrupt = {null};
      ParallelFetchTask prc = new ParallelFetchTask(this, issueInfo, count, result2,
        provider, serverComments, interrupt);
      boolean ok = FieldUtils.runWithRetries(15, prc, null);
      if (interrupt[0] != null) {
        Thread.currentThread().interrupt();
        throw interrupt[0];
      }
      if (!ok)
      {
        Log.warn("could not update comments. server comments: " + serverComments + " local: " + result2);
      }

      // Slots still null at this point are dropped, so the stored array can be shorter than the
      // server list.
      List j = CollectionUtil.nonNull(result2);
      return (Artifact[]) j.toArray(new Artifact[j.size()]);
    } catch (Throwable e) {
      // Every failure, the rethrown InterruptedException included, leaves through sneakyThrow as
      // the same throwable, without wrapping.
      throw sneakyThrow(e);
    }
  }

  public void storeComment(ArtifactSink commentInfo, final ChangeAuthorInfo comment, IssueProvider provider) {
    final int commentId = comment.getId();
    final String author = comment.getAuthor();
    assert author != null : comment;
    // The author and the owner name are each resolved to a user value through the same
    // userHandler, and the visibility group comes from resolveAuthor.
    final FieldValue authorId = owner.userHandler.findUser(author, provider);
    final FieldValue updateId = owner.userHandler.findUser(comment.getOwnerName(), provider);
    final Artifact groupAvatar = resolveAuthor(provider, comment);
    final String securityLevel = comment.getSecurityLevel();
    final Date createdDate = comment.getCreated();
    final Date modifiedDate = comment.getOwnerDate();
    final String commentBody = comment.getGroup();
    owner.writeTo(commentInfo, commentId, authorId, updateId, groupAvatar, createdDate, modifiedDate,
      commentBody, securityLevel, comment.getIndex(), null);
  }

  private Artifact resolveAuthor(IssueProvider provider, ChangeAuthorInfo comment) {
    String roleName = comment.getRole();
    FieldValue groupAvatar;
    if (roleName == null) {
      groupAvatar = null;
    } else {
      // When visibility is unknown, a group created as visible is tried first, and only if that
      // gives null is one created as not visible.
      Boolean visible = comment.isVisible();
      if (visible != null) {
        groupAvatar = owner.groupHandler.createGroup(roleName, visible.booleanValue(), provider);
      } else {
        groupAvatar = owner.groupHandler.createGroup(roleName, true, provider);
        if (groupAvatar == null)
          groupAvatar = owner.groupHandler.createGroup(roleName, false, provider);
      }
    }
    return groupAvatar;
  }

  @Override
  public FieldType getFieldConfig() {
    return fieldSearcher.getFieldConfig();
  }

  @Override
  public FieldBinding getFieldStorage() {
    return fieldSearcher;
  }

  @Override
  public Collection getRequiredFieldKeys() {
    return Collections.singleton(jiraField);
  }

  @Override
  public String getLinkName() {
    return displayName;
  }

  @Override
  public boolean matches(FieldValue from, Map fieldValues) {
    return LinkedFieldDescriptor.isOrderChanged(fieldSearcher, from, fieldValues);
  }

  @Override
  public void applyTo(SyncState tuple, ArtifactSink issueInfo, IssueSession session) {
  }

  @Override
  public void writeTo(IssueRequestParams requester, Map valuess, ArtifactValue existingIssue) {
    // Nothing is added when the values map has no entry under this field's key.
    final Bindings values = (Bindings) valuess.get(fieldSearcher.getKey2());
    if (values == null) return;
    final FieldValue[] ids = (FieldValue[]) values.get(FieldValue[].class);
    assert ids != null : values;
    for (int i = 0; i < ids.length; i++) {
      FieldValue id = ids[i];
      if (!owner.filter.accepts(id.getArtifactValue())) continue;
      String comment = owner.getStatusOf(id).getText();
      Artifact groupAvatar = (Artifact) owner.group.getStoredValue(id);
      // A project role is sent as the role with a null user, and any other group as the user with
      // a null role; both take the same group name.
      boolean isGroup = owner.groupHandler.isProjectRole(groupAvatar);
      String name = owner.groupHandler.getGroupName(groupAvatar);
      String role = isGroup ? name : null;
      String user = isGroup ? null : name;
      // A comment with no stored id is sent with -1.
      requester.addAttachment(Util.NN((Integer) owner.id.getStoredValue(id), -1), comment, role, user);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
