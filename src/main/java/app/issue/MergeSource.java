package app.issue;

/**
 * Takes the result of a merge of conflicting values.
 */
public interface MergeSource {
  void apply(SessionContext model);
}
