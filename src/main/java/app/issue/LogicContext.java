package app.issue;

/**
 * What a query expression is evaluated against, such as the issue source of a connection.
 */
public interface LogicContext {
}
