/*
 * A two-level cache keyed by responsible id, then attribute id, whose leaves are SortedValueCache
 * objects created on first use. calculate refreshes the leaf on every call and returns its
 * findHigherValue for the percentage; a null argument gives null and creates no entries. The
 * method is synchronized, so concurrent callers for the same pair share one leaf.
 */
package app.issue;

import java.math.BigDecimal;
import java.util.Map;

import org.almworks.util.Collections15;

public class TimeSpentCache {
  private final IssueSource project;
  private final Map cache = Collections15.hashMap();

  public TimeSpentCache(IssueSource project) {
    this.project = project;
  }

  public synchronized Long calculate(Artifact responsible, Artifact attribute, BigDecimal percent) {
    if (responsible == null || attribute == null || percent == null)
      return null;
    Map map = (Map) cache.get(responsible.getId());
    if (map == null) {
      map = Collections15.hashMap();
      cache.put(responsible.getId(), map);
    }
    // This local shadows the field named cache; from here on, cache means the leaf for this pair.
    SortedValueCache cache = (SortedValueCache) map.get(attribute.getId());
    if (cache == null) {
      cache = new SortedValueCache(project, responsible, attribute);
      map.put(attribute.getId(), cache);
    }
    cache.refresh();
    Long value = cache.findHigherValue(percent);
    return value;
  }
}
