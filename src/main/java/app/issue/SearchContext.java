package app.issue;

/**
 * What a search runs against, such as a connection, as the condition factories receive it.
 */
public class SearchContext {
}
