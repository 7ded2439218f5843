package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * A text search on one field: the items whose text under the field holds the value. Its flag tells
 * how many of the given values a custom field search takes: SINGLE_VALUE the first one only,
 * MULTI_VALUE all of them. Sub-queries, when there are any, are loaded one by one instead.
 */
class SearchOptions2 extends AttributeFilter {
  public static final TypedKey SINGLE_VALUE = TypedKey.create("singleValue");
  public static final TypedKey MULTI_VALUE = TypedKey.create("multiValue");

  private final String value;
  private final TypedKey flag;
  private final List subQueries;

  SearchOptions2(Artifact field, String value, TypedKey flag, List subQueries) {
    super(field, Collections.singleton(value));
    this.value = value;
    this.flag = flag;
    this.subQueries = subQueries;
  }

  public Artifact getField() {
    return getAttribute();
  }

  public String getValue() {
    return value;
  }

  public TypedKey getFlag() {
    return flag;
  }

  public List getSubQueries() {
    return subQueries;
  }

  /**
   * Case is ignored.
   */
  public boolean matches(ArtifactValue item) {
    Object text = item.get(getAttribute());
    return text != null && Util.lower(text.toString()).indexOf(Util.lower(value)) >= 0;
  }
}
