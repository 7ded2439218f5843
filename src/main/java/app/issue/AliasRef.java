package app.issue;

import org.almworks.util.TypedKey;

/**
 * A filter that stands for the negation of its target: it passes the items that the target does
 * not.
 */
public class AliasRef implements FilterResult {
  public static final TypedKey ALIAS_KEY = TypedKey.create("alias", AliasRef.class);

  private final FilterResult target;

  public AliasRef(FilterResult target) {
    this.target = target;
  }

  public FilterResult getTarget() {
    return target;
  }

  public String toString() {
    return "not(" + target + ")";
  }
}
