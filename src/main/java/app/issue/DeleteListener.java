package app.issue;

/**
 * Told when an issue of a connection is deleted, in the session that deletes it.
 */
public interface DeleteListener {
  void deleted(EventContext context, ArtifactSink issue, IssueSession session);
}
