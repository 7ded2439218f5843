package app.issue;

/**
 * Finds the value that an issue has for a field.
 */
public interface ValueResolver {
  FieldValue2 resolveIssue(Issue issue);
}
