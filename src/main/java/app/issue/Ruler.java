package app.issue;

/**
 * The measures of the place a renderer draws into.
 */
public interface Ruler {
}
