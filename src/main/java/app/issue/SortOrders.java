package app.issue;

/**
 * Plain stand-in for the host program's orders of the children of a navigation tree node; DEFAULT
 * is the host's own order.
 */
public enum SortOrders {
  DEFAULT
}
