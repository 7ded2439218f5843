package app.issue;

/**
 * The issue restriction that is in force for a search.
 */
public interface IssueFilter extends FlagAction {
}
