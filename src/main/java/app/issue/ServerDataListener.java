package app.issue;

/**
 * Receives server metadata as it is loaded: begin, then one group of entries of one kind at a
 * time, then end.
 */
public interface ServerDataListener {
  void begin();

  void onEvent(ProjectGroup group);

  void end();
}
