package app.issue;

/**
 * A ServerDataListener that ignores everything; subclasses override what they need.
 */
public class ServerDataAdapter implements ServerDataListener {
  public void begin() {
  }

  public void onEvent(ProjectGroup group) {
  }

  public void end() {
  }
}
