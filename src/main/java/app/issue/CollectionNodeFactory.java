/*
 * Adapts the generic createCondition entry point to createFromCollection. createFromCollection
 * passes only the field attributes, the operation and the collection to the owner's
 * createSearchQuery. The bound field and the handler are not passed on.
 */
package app.issue;

import java.util.Collection;

/**
 * Builds a search condition from a collection parameter through the owner's createSearchQuery.
 */
class CollectionNodeFactory implements SearchOperators {
  final AbstractCustomField owner;

  CollectionNodeFactory(AbstractCustomField owner) {
    this.owner = owner;
  }

  public BaseMarker createFromCollection(IssueFieldContext boundField, CustomFieldAttributes fieldInfo, Artifact operation,
    Collection params, CustomFieldHandler customFieldHandler)
  {
    return owner.createSearchQuery(fieldInfo, operation, params);
  }

  @Override
  public BaseMarker createCondition(IssueFieldContext boundField, CustomFieldAttributes fieldInfo, Artifact operation,
    Object param, CustomFieldHandler customFieldHandler)
  {
    // A parameter that is not a Collection fails at this cast with ClassCastException; null passes
    // through unchanged.
    return createFromCollection(boundField, fieldInfo, operation, (Collection) param, customFieldHandler);
  }
}
