package app.issue;

import java.util.Iterator;

/**
 * Items of the local store of one kind, as they stand now.
 */
public interface ItemCollection extends Iterable {
  Iterator iterator();
}
