package app.issue;

/**
 * A unit of work on the local store that may be run again when it fails.
 */
public interface Task {
  void execute();
}
