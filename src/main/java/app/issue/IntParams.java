package app.issue;

/**
 * The context of an editor that works on one edited issue.
 */
public interface IntParams {
  ObservableHandle getHandle();
}
