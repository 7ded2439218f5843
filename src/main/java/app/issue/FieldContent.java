package app.issue;

/**
 * What a field offers to searches and lists: the model of its values and the source of its
 * options.
 */
public interface FieldContent {
  FieldModel getModel();

  IssueValues2 getSource();
}
