package app.issue;

/**
 * What a checked flag of a query adds to it, such as the filter of the issues that the user
 * watches.
 */
public interface FlagAction {
}
