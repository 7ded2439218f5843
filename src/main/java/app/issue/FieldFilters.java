package app.issue;

import org.almworks.util.TypedKey;

/**
 * The keys of the searches over fields.
 */
class FieldFilters {
  /**
   * A text search in all fields that can be searched by text.
   */
  public static final TypedKey ALL = TypedKey.create("allFields");
}
