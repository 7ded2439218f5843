package app.issue;

/**
 * Hints that cannot be read.
 */
public class HintException extends Exception {
}
