package app.issue;

/**
 * Applies an edit to a comment revision and gives the revision that stands after it.
 */
interface RevisionService {
  Object apply(RevisionEdit edit);
}
