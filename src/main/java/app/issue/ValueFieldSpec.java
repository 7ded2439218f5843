package app.issue;

import java.util.List;

/**
 * A field whose values are users: its "none" option, the lookup of a user by name among the
 * users of a store, how its values are shown, and its values as the model registry lists them.
 */
public interface ValueFieldSpec {
  ColumnValue getUnassigned();

  /**
   * The user with the name; the store may wait while another thread writes the user.
   */
  Artifact findUser(String name, IssueStore users) throws InterruptedException;

  FieldType3 getRenderer();

  ValueModel getModel();

  /**
   * The type of the users' items.
   */
  Artifact getRef();

  List getChildren();
}
