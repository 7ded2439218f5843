package app.issue;

/**
 * Makes an object when it is first needed, such as the HTTP client of a task or a connection's
 * remote client.
 */
public interface ClientFactory {
  Object create();
}
