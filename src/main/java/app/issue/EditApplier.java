package app.issue;

/**
 * Writes its part of an edit when the edit is committed.
 */
public interface EditApplier {
  void apply(EditContext context);
}
