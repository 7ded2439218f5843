/*
 * Checks QueryStateStore, which keeps one IssueKeyIndex per query string plus sets of included and
 * excluded items. getOrCreate with true makes a missing index, and with false only looks one up.
 * copyFrom replaces the target's indexes with separate copies. setIncluded and setExcluded report
 * whether the set changed.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Query: the per-query key indexes and the included and excluded items of a query's state.
 */
public class QueryStateTest {
  /**
   * Only the order varies between categories, and lookup later takes that order as its first
   * argument.
   */
  private static Category sortOrder(int order) {
    return new Category(1, order, "c" + order, Collections.emptyList());
  }

  @Test
  public void lookupTellsUnknownKeyFromMissingIndex() {
    IssueKeyIndex index = new QueryStateStore().getOrCreate("project=A", true);
    assertTrue(index.addValues("A-1", Arrays.asList(sortOrder(3), sortOrder(4))));
    // Adding only values the key already holds reports false.
    assertFalse(index.addValues("A-1", Arrays.asList(sortOrder(3))));
    assertEquals(Boolean.TRUE, index.lookup(4, "A-1"));
    assertEquals(Boolean.FALSE, index.lookup(5, "A-1"));
    // Lookup has three outcomes: TRUE for an order stored under the key, FALSE for a known key
    // without that order, and null for a key never added.
    assertNull(index.lookup(3, "A-2"));
  }

  @Test
  public void copyIsIndependentOfItsSource() {
    QueryStateStore source = new QueryStateStore();
    assertNull(source.getOrCreate("q", false));
    // An empty store gives null here rather than an empty array.
    assertNull(source.toArray());
    source.getOrCreate("q", true).addValues("A-1", Arrays.asList(sortOrder(1)));
    source.getOrCreate("q", true).addKeys(Arrays.asList("A-1"));
    assertTrue(source.setIncluded(Arrays.asList("x", "y")));
    // The same items in another order count as no change, so only membership matters.
    assertFalse(source.setIncluded(Arrays.asList("y", "x")));

    QueryStateStore copy = new QueryStateStore();
    copy.getOrCreate("old", true);
    copy.copyFrom(source);
    // An index the target had that the source lacks is gone after the copy.
    assertNull(copy.getOrCreate("old", false));
    IssueKeyIndex copied = copy.getOrCreate("q", false);
    assertNotSame(source.getOrCreate("q", false), copied);
    assertEquals(Boolean.TRUE, copied.lookup(1, "A-1"));
    assertEquals(Collections.singleton("A-1"), copied.getKeys());
    assertEquals(source.getIncluded(), copy.getIncluded());

    source.getOrCreate("q", false).addValues("A-2", Arrays.asList(sortOrder(2)));
    // A later change to the source does not reach the copied index.
    assertNull(copied.lookup(2, "A-2"));
  }

  @Test
  public void emptyItemListClearsTheSet() {
    QueryStateStore store = new QueryStateStore();
    // Clearing a set that is already empty reports no change. After one item, an empty list clears
    // it and leaves null rather than an empty set.
    assertFalse(store.setExcluded(Collections.emptyList()));
    assertTrue(store.setExcluded(Arrays.asList("z")));
    assertTrue(store.setExcluded(Collections.emptyList()));
    assertNull(store.getExcluded());
  }
}
