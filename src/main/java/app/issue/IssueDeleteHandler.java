/*
 * Handles an issue deletion within a session: it blanks the issue's id/URI alias, tells the linked
 * issues they changed, fires the delete listeners and, as the last step, evicts the issue from the
 * cache.
 */
package app.issue;

import org.almworks.util.Const;

class IssueDeleteHandler implements ActionHandler<ArtifactSink, IssueSession> {
  final IssueSource context;

  IssueDeleteHandler(IssueSource context) {
    this.context = context;
  }

  @Override
  public void handle(ArtifactSink issue, IssueSession session) {
    IssueFieldContext ctx = context.getCoreContext().getFieldContext();
    Artifact idUriAlias = ctx.fieldBindings.idUriAliasKey.getArtifact();
    // The alias is overwritten with an empty byte array, and only when a value is present.
    if(issue.get(idUriAlias) != null) {
      issue.set(idUriAlias, Const.EMPTY_BYTES);
    }

    Artifact[] relatedIssues = ctx.fieldBindings.linkedIssues.find(issue);
    if(relatedIssues != null) {
      ctx.notifier.notifyChanged(relatedIssues, session);
    }

    EventContext evCtx = context.getEventContext();

    IssueValueSession issueModel = context.getIssueValueSession();
    issueModel.deleteListeners.fireDeleted(evCtx, issue, session);

    context.cache.remove(issue);
  }
}
