package app.issue;

/**
 * Resolves a field value using the given transaction source.
 */
public interface ReferenceResolver {
  Wcn resolve(FieldValue value, Factory transactionSource);
}
