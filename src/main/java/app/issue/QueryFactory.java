package app.issue;

import org.almworks.util.TypedKey;

/**
 * Builds the filter of a search kind, registered under its key, from the search's arguments;
 * invert builds the filter for items that don't match.
 */
abstract class QueryFactory implements CollectionModel {
  private final TypedKey key;

  protected QueryFactory(TypedKey key) {
    this.key = key;
  }

  public TypedKey getKey() {
    return key;
  }

  protected abstract FilterResult createFilter(QueryArguments arguments, boolean invert);
}
