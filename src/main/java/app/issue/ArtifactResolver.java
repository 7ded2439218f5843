/*
 * Maps a revision to artifacts through the value index of the IssueSource stored in a
 * ContextHolder, resolving each column against the holder's current selection.
 * findCompatibleVersion picks one artifact value that all columns should agree on.
 * getResolvedArtifacts collects every selected value per revision and caches the result in a map
 * kept in the holder. clearResolvedArtifacts drops one revision's cached entry so the next lookup
 * rebuilds it.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;

public class ArtifactResolver {
  /**
   * The context holder keeps the per-revision cache map under this key.
   */
  public static final TypedKey RESOLVED_ARTIFACTS_KEY = TypedKey.create("RESOLVED_ARTIFACTS");

  /**
   * getOrCreate uses this factory to build the cache map the first time a holder is asked for it.
   */
  private static final ClientFactory DEFAULT_CACHE = new FastMapFactory();

  public static ArtifactValue findCompatibleVersion(ContextHolder ss, String columnID,
                                               Artifact revision)
  {
    List list = ((IssueSource)ss.get(IssueSource.LOG)).getValueIndex().getColumns(revision);
    if(list == null)
      return null;
    // Holds the first column's candidate; each later column's candidate is compared against it.
    Artifact first = null;
    IssueSelection source = ss.getSelection();
    for(Iterator i = list.iterator(); i.hasNext();) {
      IssueValues2 ic = (IssueValues2) i.next();
      List variants = ic.findVariants(columnID, source);
      // Columns with no variant for the selection are skipped and do not count as a mismatch.
      if(variants.size() == 0)
        continue;
      if(variants.size() > 1)
        Log.warn("CU: too many variants for " + revision + " " + columnID + " :" + variants);
      Artifact candidate = ((ColumnValue)variants.get(0)).getArtifact();
      if(first == null) {
        first = candidate;
      } else {
        // On the first mismatch, scanning stops, and the value of the first candidate is still the
        // one returned.
        if(!FieldUtils.sameArtifact(first, candidate)) {
          Log.warn("CU: candidate failure for " + revision + " " + columnID + " :" + first + " " +
            candidate);
          break;
        }
      }
    }
    return first != null ? first.getFieldValue().getArtifactValue() : null;
  }
  
  public static Collection getResolvedArtifacts(ContextHolder ss, Artifact revision) {
    // The same map instance is shared by every caller using this holder, which is why it also
    // serves as the lock.
    Map cache = (Map) ss.getOrCreate(RESOLVED_ARTIFACTS_KEY, DEFAULT_CACHE);
    Collection cached = (Collection) cache.get(revision);
    if(cached != null)
      return cached;
    // checked again under the lock so that only one thread fills the cache entry
    synchronized(cache) {
      cached = (Collection) cache.get(revision);
      if(cached != null)
        return cached;
      List list = ((IssueSource)ss.get(IssueSource.LOG)).getValueIndex().getColumns(revision);
      // An index with no columns yields an empty collection, and nothing is cached, so each later
      // call reads the index again.
      if(list == null)
        return Collections15.emptyCollection();
      IssueSelection source = ss.getSelection();
      Collection result = Collections15.hashSet();
      for(Iterator i = list.iterator(); i.hasNext();) {
        IssueValues2 ic = (IssueValues2) i.next();
        result.addAll(ic.select(source));
      }
      // The cache stores an unmodifiable view, so later callers that get it from the cache cannot
      // change the entry.
      cache.put(revision, Collections.unmodifiableCollection(result));
      return result;
    }
  }

  public static void clearResolvedArtifacts(ContextHolder ss, Artifact revision) {
    Map cache = (Map) ss.getOrCreate(RESOLVED_ARTIFACTS_KEY, DEFAULT_CACHE);
    cache.remove(revision);
  }
}
