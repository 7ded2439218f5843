package app.issue;

/**
 * Hears about the workflow actions in the local store: those there when it subscribes, those that
 * are written, and those that are deleted or leave the query. Each comes with the item of the
 * connection that it belongs to.
 */
public interface TransitionListener {
  boolean onTransitionStart(FieldValue connectionStamp, ArtifactValue action);

  boolean onTransition(FieldValue connectionStamp, ArtifactValue action);

  /**
   * action is the version that was in the query, step the one that took it out.
   */
  boolean onStepAway(FieldValue connectionStamp, ArtifactValue action, ArtifactValue step);
}
