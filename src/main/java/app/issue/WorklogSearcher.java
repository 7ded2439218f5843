/*
 * Builds a single-field filter from the field's id and from the external key that the search
 * context's resolver gives for the value. createCondition casts its key to FieldValues and
 * delegates to searchByKey.
 */
package app.issue;

import org.almworks.util.Log;

final class WorklogSearcher implements ConditionFactory {
  public BaseMarker searchByKey(ConnectionView view, FieldIdProvider valuesProvider, Artifact field, FieldValues fieldKey,
    SearchContext cuser)
  {
    String fieldId = valuesProvider.getFieldId(field);
    String atlKey = (String) ((ConnectionSearchContext) cuser).getKeyResolver(view).getValue(ValueKey.EXTERNAL_KEY, fieldKey);
    // Without an external key there is no condition: a warning with the field id and key is
    // logged, and null is returned.
    if (atlKey == null) {
      Log.warn("cannot search by [" + fieldId + "][" + fieldKey + "]");
      return null;
    } 
    return FilterFactory.createSingleFieldFilter(fieldId, atlKey);
  }


  @Override
  public BaseMarker createCondition(ConnectionView lading, FieldIdProvider valProvider, Artifact field, Object fieldKey,
    SearchContext cuser)
  {
    return searchByKey(lading, valProvider, field, (FieldValues) fieldKey, cuser);
  }
}
