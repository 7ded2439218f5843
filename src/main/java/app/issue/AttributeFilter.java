package app.issue;

import java.util.Set;

/**
 * A search filter on one attribute: an item passes when its value of the attribute is one of the
 * given values.
 */
public class AttributeFilter implements FilterResult, Expression {
  private final Artifact attribute;
  private final Set values;

  public AttributeFilter(Artifact attribute, Set values) {
    this.attribute = attribute;
    this.values = values;
  }

  public Artifact getAttribute() {
    return attribute;
  }

  public Set getValues() {
    return values;
  }

  public boolean matches(ArtifactValue item) {
    return values.contains(item.get(attribute));
  }
}
