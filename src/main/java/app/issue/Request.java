package app.issue;

/**
 * The form or model whose values a ListenerBinder watches and hands on to its handlers.
 */
public interface Request {
}
