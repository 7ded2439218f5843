package app.issue;

/**
 * A change of issues in the local store, such as their removal.
 */
public class IssueChangeEvent {
}
