package app.issue;

/**
 * Where a connection keeps the revisions of its issues, found by their numbers.
 */
public interface RevisionStore {
  FieldValue findRevision(Integer number);
}
