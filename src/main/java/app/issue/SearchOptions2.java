package app.issue;

import org.almworks.util.TypedKey;

/**
 * How many of the given values a custom field search takes: the first one only, or all of them.
 */
class SearchOptions2 {
  public static final TypedKey SINGLE_VALUE = TypedKey.create("singleValue");
  public static final TypedKey MULTI_VALUE = TypedKey.create("multiValue");
}
