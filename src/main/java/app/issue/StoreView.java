package app.issue;

/**
 * What a connection's view keeps of the queries over its items; clear drops it, so the next
 * request builds them again.
 */
public interface StoreView {
  void clear();
}
