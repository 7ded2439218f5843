package app.issue;

/**
 * Resolves a field value using the given transaction source.
 */
public interface ReferenceResolver {
  QueryResult resolve(FieldValue value, Factory transactionSource);
}
