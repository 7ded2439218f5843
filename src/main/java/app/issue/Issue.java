package app.issue;

import org.almworks.util.TypedKey;

/**
 * An issue as the views and actions see it: its item, the connection it comes from, and its
 * values. Actions find the selected issues under DATA_ROLE.
 */
public interface Issue {
  TypedKey DATA_ROLE = TypedKey.create("issue", Issue.class);

  /**
   * The issue's item in the local store.
   */
  FieldValue getItem();

  Connection getConnection();

  DataContainer getContainer();

  /**
   * The context that the issue's values are read through.
   */
  SessionContext getSessionContext();

  FieldValue getProject();

  String getName();

  /**
   * The value stored under the key (an attribute item or a typed key), or null.
   */
  Object getValue(Object key);

  /**
   * The value under the key when it is of the given class, otherwise null.
   */
  Object getValue(Object key, Class valueClass);
}
