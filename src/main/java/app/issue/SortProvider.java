package app.issue;

/**
 * The sorting that a column offers besides its own comparator; handed to column builders and
 * results as given.
 */
public interface SortProvider {
}
