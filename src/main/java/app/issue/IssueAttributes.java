package app.issue;

import org.almworks.util.TypedKey;

/**
 * Keys of the stored values of artifacts and requests: one key per attribute name, kept in the
 * artifacts' value maps.
 */
public class IssueAttributes {
  public static final TypedKey ACCOUNT = TypedKey.create("account");
  public static final TypedKey ACTIVE = TypedKey.create("active");
  public static final TypedKey ARTIFACT_TYPE = TypedKey.create("artifact_type");
  public static final TypedKey CONNECTION = TypedKey.create("connection");
  /** The connection that an item belongs to, its own item: the same attribute as CONNECTION. */
  public static final TypedKey CONTEXT = CONNECTION;
  public static final TypedKey DATE_KEY = TypedKey.create("date_key");
  public static final TypedKey DEFAULT_VALUE = TypedKey.create("default_value");
  public static final TypedKey DEFAULT_VISIBLE = TypedKey.create("default_visible");
  public static final TypedKey FIELD = TypedKey.create("field");
  public static final TypedKey FIELD_KEY = TypedKey.create("field_key");
  public static final TypedKey FIELD_NAME = TypedKey.create("field_name");
  public static final TypedKey FILTER_NAME = TypedKey.create("filter_name");
  public static final TypedKey FLAG = TypedKey.create("flag");
  public static final TypedKey ID = TypedKey.create("id");
  public static final TypedKey INACTIVE = TypedKey.create("inactive");
  public static final TypedKey ISSUE = TypedKey.create("issue");
  public static final TypedKey ITEMS = TypedKey.create("items");
  public static final TypedKey ITEM_TYPE = TypedKey.create("item_type");
  public static final TypedKey JAVA_NAME = TypedKey.create("java_name");
  public static final TypedKey KEY = TypedKey.create("key");
  public static final TypedKey KEY_FIELD = TypedKey.create("key_field");
  public static final TypedKey KIND = TypedKey.create("kind");
  public static final TypedKey LABEL = TypedKey.create("label");
  public static final TypedKey LINKS = TypedKey.create("links");
  public static final TypedKey MARKER = TypedKey.create("marker");
  public static final TypedKey NAME = TypedKey.create("name");
  public static final TypedKey NODE = TypedKey.create("node");
  public static final TypedKey NONE = TypedKey.create("none");
  public static final TypedKey OWNER = TypedKey.create("owner");
  public static final TypedKey PARENT = TypedKey.create("parent");
  public static final TypedKey PROJECT = TypedKey.create("project");
  public static final TypedKey PROJECT_FIELD = TypedKey.create("project_field");
  public static final TypedKey PROTOTYPE = TypedKey.create("prototype");
  public static final TypedKey READ_ONLY = TypedKey.create("read_only");
  public static final TypedKey REFERENCE_TYPE = TypedKey.create("reference_type");
  public static final TypedKey ROOT = TypedKey.create("root");
  public static final TypedKey SOURCE = TypedKey.create("source");
  public static final TypedKey SOURCES = TypedKey.create("sources");
  public static final TypedKey SOURCE_NAME = TypedKey.create("source_name");
  public static final TypedKey STATE = TypedKey.create("state");
  /**
   * How far an issue is downloaded, 3 once its details are in: the same attribute as STATE, which
   * the reloads read.
   */
  public static final TypedKey LOAD_STATE = STATE;
  /**
   * The item whose state tells whether an item is still live (the link index leaves out the links
   * of a closed one): the connection that the item belongs to, the same attribute as CONNECTION.
   */
  public static final TypedKey STATUS = CONNECTION;
  public static final TypedKey SUMMARY = TypedKey.create("summary");
  /** The connection that a custom field belongs to: the same attribute as CONNECTION. */
  public static final TypedKey THIS_PROVIDER = CONNECTION;
  public static final TypedKey TITLE = TypedKey.create("title");
  public static final TypedKey TYPE = TypedKey.create("type");
  public static final TypedKey USER = TypedKey.create("user");
  public static final TypedKey VALUE = TypedKey.create("value");
  public static final TypedKey VALUES = TypedKey.create("values");
  public static final TypedKey VALUE_TYPE = TypedKey.create("value_type");
  public static final TypedKey markerKey = TypedKey.create("marker");
}
