package app.issue;

import org.almworks.util.TypedKey;

/**
 * An issue as the views and actions see it: its current values and the connection it comes from.
 * Actions find the selected issues under DATA_ROLE.
 */
public interface Issue extends ArtifactValue, CreateRequest {
  TypedKey DATA_ROLE = TypedKey.create("issue", Issue.class);

  Connection getConnection();

  DataContainer getContainer();

  /**
   * The context that the issue's values are read through.
   */
  SessionContext getSessionContext();

  FieldValue getProject();

  String getName();
}
