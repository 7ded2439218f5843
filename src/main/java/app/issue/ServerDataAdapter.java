package app.issue;

/**
 * A ServerDataListener that ignores every group; subclasses override what they need.
 */
public abstract class ServerDataAdapter implements ServerDataListener {
  public void onEvent(ProjectGroup group) {
  }
}
