package app.issue;

/**
 * Tells whether a tree node's value stands for the queried item: the same item, given as an item
 * or as a handle to it.
 */
class QueryMatcher {
  public static boolean matches(FieldValue query, Object value) {
    if (value instanceof FieldValue)
      return ((FieldValue) value).getOid() == query.getOid();
    if (value instanceof Artifact)
      return ((Artifact) value).getId() == query.getOid();
    return false;
  }
}
