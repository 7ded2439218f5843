package app.issue;

/**
 * A store session whose writes could not be committed, for example because another writer
 * changed the same items first.
 */
public class IssueRequestFailure extends RuntimeException {
  public IssueRequestFailure(String message) {
    super(message);
  }
}
