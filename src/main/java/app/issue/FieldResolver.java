package app.issue;

/**
 * Adds the issue that a field value points to into the selection of the given context.
 */
public interface FieldResolver {
  IssueSelection resolve(ValueContext context);
}
