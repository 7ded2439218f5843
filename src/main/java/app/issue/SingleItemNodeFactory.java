/*
 * Adapts createCondition to createFromItem, which wraps the single item in a one-element set and
 * builds the query with the owner's createSearchQuery. The bound field and the handler are not
 * passed on.
 */
package app.issue;

import java.util.Collections;

class SingleItemNodeFactory implements SearchOperators {
  final AbstractCustomField owner;

  SingleItemNodeFactory(AbstractCustomField owner) {
    this.owner = owner;
  }

  public BaseMarker createFromItem(IssueFieldContext boundField, CustomFieldAttributes fieldInfo, Artifact operation,
    ArtifactValue param, CustomFieldHandler customFieldHandler)
  {
    return owner.createSearchQuery(fieldInfo, operation, Collections.singleton(param));
  }

  @Override
  public BaseMarker createCondition(IssueFieldContext boundField, CustomFieldAttributes fieldInfo, Artifact operation,
    Object param, CustomFieldHandler customFieldHandler)
  {
    // A parameter that is not an ArtifactValue fails at this cast with ClassCastException.
    return createFromItem(boundField, fieldInfo, operation, (ArtifactValue) param, customFieldHandler);
  }
}
