package app.issue;

import org.almworks.util.TypedKey;

/**
 * An item as the views and actions see it: its handle in the local store, its connection and its
 * current values. Actions find the selected items under KEY.
 */
public interface CreateRequest {
  TypedKey KEY = TypedKey.create("item", CreateRequest.class);

  /**
   * Gives the item's handle in the local store.
   */
  FieldSetSource<CreateRequest, Artifact> CONVERTER = new FieldSetSource<CreateRequest, Artifact>() {
    public Artifact convert(CreateRequest request) {
      return request.getItem();
    }
  };

  Connection getConnection();

  Artifact getItem();

  /**
   * The item's current value of the attribute; the caller's type is taken as the value's.
   */
  <T> T getValue(Object attribute);

  /**
   * The context that the item's values are read through.
   */
  SessionContext getSessionContext();
}
