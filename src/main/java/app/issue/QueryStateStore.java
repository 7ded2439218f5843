/*
 * Holds per-query issue key indexes and two value holders for the included and excluded item sets.
 * Indexes are created on demand under the map's own lock. copyFrom replaces this store's indexes
 * with fresh copies of another store's and takes over its included and excluded sets. The setters
 * return what the holder's setValuesIfChanged returns.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

class QueryStateStore {
    final Map entries = Collections15.hashMap();
    final ValueHolder includedItems = new ValueHolder();
    final ValueHolder excludedItems = new ValueHolder();

    /**
     * With create false, a missing query yields null and the map is left unchanged. With create
     * true, an empty index is stored and returned, and later calls return that same index.
     */
    public IssueKeyIndex getOrCreate(String query, boolean create) {
        IssueKeyIndex index;
        synchronized (entries) {
            index = (IssueKeyIndex)entries.get(query);
            if (index == null) {
                if (!create)
                    return null;
                index = new IssueKeyIndex();
                entries.put(query, index);
            }
        }
        return index;
    }

    public boolean setIncluded(List include) {
        return includedItems.setValuesIfChanged(include);
    }

    public Set getIncluded() {
        return includedItems.getValues();
    }

    public boolean setExcluded(Collection exclude) {
        return excludedItems.setValuesIfChanged(exclude);
    }

    public Set getExcluded() {
        return excludedItems.getValues();
    }

    /**
     * Each index is copied into a new IssueKeyIndex, so the two stores never share one. The lock
     * on the source is released before the lock on this store is taken.
     */
    public void copyFrom(QueryStateStore source) {
        // Copies are built into a local map first, so this store's entries are cleared and
        // refilled in one hold of its own lock.
        Map copy = Collections15.hashMap();
        synchronized (source.entries) {
            for (Iterator iter = source.entries.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                IssueKeyIndex index = new IssueKeyIndex();
                index.mergeFrom((IssueKeyIndex) entry.getValue());
                copy.put(entry.getKey(), index);
            }
        }
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.putAll(copy);
        }
        includedItems.setValuesIfChanged(source.getIncluded());
        excludedItems.setValuesIfChanged(source.getExcluded());
    }

    /**
     * Returns null, not an empty array, when there are no indexes; otherwise it returns an array
     * of the indexes taken under the lock.
     */
    public IssueKeyIndex[] toArray() {
        synchronized (entries) {
            if (entries.isEmpty())
                return null;
            final Collection collection = entries.values();
            return (IssueKeyIndex[]) collection.toArray(new IssueKeyIndex[collection.size()]);
        }
    }
}
