package app.issue;

/**
 * The key of an item of the local store as a search builds it: the item it is made for, then the
 * values that pick it out.
 */
public interface CustomFieldState {
  void addIssue(Artifact source, boolean reference);

  ValueEditor getBuilder();

  ValueEditor getFieldFactory();
}
