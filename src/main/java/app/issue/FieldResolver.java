package app.issue;

/**
 * Adds the issue that a field value points to into the query tree of the given context.
 */
public interface FieldResolver {
  IssueTree resolve(ValueContext context);
}
