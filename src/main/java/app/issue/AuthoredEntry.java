package app.issue;

/**
 * An entry of an issue that a user writes, such as a comment.
 */
public interface AuthoredEntry {
}
