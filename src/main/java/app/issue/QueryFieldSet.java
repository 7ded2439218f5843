package app.issue;

/**
 * The fields that a saved query's values are read for: a list field, and the user field.
 */
public class QueryFieldSet {
  public final FieldBinding listField;
  public final ValueFieldSpec userField;

  public QueryFieldSet(FieldBinding listField, ValueFieldSpec userField) {
    this.listField = listField;
    this.userField = userField;
  }
}
