package app.issue;

import org.almworks.util.TypedKey;

/**
 * The type values of stored artifacts, the key of their ids and the state a new item starts in.
 */
public class CoreTypes {
  public static final String ATTRIBUTE = "attribute";
  public static final String KEYED = "keyed";
  public static final String DEFAULT_TYPE = "item";
  public static final Integer DEFAULT_STATE = Integer.valueOf(0);
  public static final TypedKey ID_KEY = TypedKey.create("id", Integer.class);
}
