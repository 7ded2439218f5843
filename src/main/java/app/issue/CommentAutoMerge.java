package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Merges an issue's comments when the server's version of the issue arrives while local edits
 * wait (CommentAttributes.bindTo), once for each server version, after the commit that stores it.
 * A comment edited on both sides is left in conflict, bound to its server version, for the user to
 * resolve.
 */
class CommentAutoMerge implements CommitCallback {
  private final IssueFieldContext context;
  // each issue with the server version that its comments were merged with
  private final Map merged = Collections15.hashMap();
  private final TaskContext owner = new TaskContext();

  CommentAutoMerge(IssueFieldContext context) {
    this.context = context;
  }

  public void committed(IssueSession session) {
    LinkField comments = context.fieldBindings.comments;
    for (Iterator it = session.getItems().iterator(); it.hasNext();) {
      FieldValue issue = ((Artifact) it.next()).getFieldValue();
      if (!issue.hasFlag(Flags.LOCAL) || !issue.hasFlag(Flags.REMOTE))
        continue;
      ArtifactValue server = issue.getVersion(Flags.REMOTE);
      Object local = comments.getFieldStorage().get(issue.getVersion(Flags.LOCAL));
      synchronized (merged) {
        if (local == null || merged.put(issue, server) == server)
          continue;
      }
      CancellableTask lock;
      try {
        // an upload holds the issue while it sends the local edits and reads the issue back
        lock = ((LinkService) ServiceLocator.get(LinkService.ROLE)).acquireLock(issue, owner, LockMode.SHARED);
      } catch (ItemLockedException e) {
        continue;
      }
      try {
        merge(context, issue);
      } finally {
        lock.release();
      }
    }
  }

  /**
   * Merges the issue's local comments with those of its server version; an upload that found a
   * conflict, and holds the issue, merges so at once.
   */
  static void merge(IssueFieldContext context, FieldValue issue) {
    LinkField comments = context.fieldBindings.comments;
    Object local = comments.getFieldStorage().get(issue.getVersion(Flags.LOCAL));
    if (local == null)
      return;
    FieldType field = comments.getFieldConfig();
    context.commentAttributes.bindTo(comments, new MergeChanges(Collections.singletonMap(field, IssueModel.valuesOf(local)),
      Collections.singletonMap(field, IssueModel.valuesOf(comments.getFieldStorage().get(issue.getVersion(Flags.REMOTE))))));
  }
}
