package app.issue;

/**
 * Receives server metadata as it is loaded, one group of entries of one kind at a time.
 */
public interface ServerDataListener {
  void onEvent(ProjectGroup group);
}
