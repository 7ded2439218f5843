package app.issue;

/**
 * Makes the server-side filter for one field and value.
 */
public interface ConditionFactory {
  BaseMarker createCondition(ConnectionView view, FieldIdProvider fieldIds, Artifact field, Object value,
    SearchContext context);
}
