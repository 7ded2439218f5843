package app.issue;

/**
 * A connection's view of its synchronized items: the notifier of the query that selects them.
 */
public interface ModelView {
  Notifier getPrimary();
}
