/*
 * Reads and writes revision items for an owning value binding, keyed by the integer first element
 * of a pair, with the text in the second. readValue prefers the source's revision store and
 * otherwise keeps a per-source map, made by create, that caches loaded revisions.
 */
package app.issue;

import java.util.Collections;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;

class RevisionCache extends ArtifactReader<Pair> implements ClientFactory {
    private final TypedKey cacheKey;
    final ValueBinding owner;

    public RevisionCache(ValueBinding binding, Artifact key, FieldBinding field) {
        super(key, field);
        this.owner = binding;
        // The key depends on the field's hash code, so each field gets its own cache entry in a
        // source.
        this.cacheKey = TypedKey.create("cache:" + Integer.toHexString(field.hashCode()));
    }

    @Override
    public Integer getKey(Pair entry) {
        return (Integer) entry.getFirst();
    }

    @Override
    public void initialize(ArtifactSink store, Pair data, IssueProvider info) {
        // Sets project, id and text on a new item before the owner configures it.
        store.set(IssueAttributes.PROJECT, owner.issueRef);
        owner.idAccessor.setValue(store, data.getFirst());
        owner.textAccessor.setValue(store, data.getSecond());
        owner.configure(store);
    }

    @Override
    public boolean applyChanges(ArtifactSink store, Pair data, IssueProvider info) {
        // Only the text is refreshed, then the owner reinitialized; the result is always true.
        owner.textAccessor.setValue(store, data.getSecond());
        owner.init();
        return true;
    }

    @Override
    public ArtifactValue readValue(Integer key, ContextHolder source) {
        RevisionStore store = source.getSettings().getRevisionStore();
        if (store != null) {
            FieldValue item = store.findRevision(key);
            return item == null ? null : item.getArtifactValue();
        }

        assert cacheKey != null;
        // The map comes from create on first use for this source.
        Map cachedRevisons = (Map) source.getOrCreate(cacheKey, this);
        ArtifactValue entry = (ArtifactValue) cachedRevisons.get(key);
        // a cached revision that no longer exists is loaded again
        if (entry != null && entry.isDeleted()) {
            Log.debug("got ethereal revision " + entry);
            entry = null;
        }
        // A miss or a dropped deleted entry loads through the base reader; only non-null results
        // are cached.
        if (entry == null) {
            entry = super.readValue(key, source);
            if (entry != null) {
                cachedRevisons.put(key, entry);
            }
        }
        return entry;
    }

    @Override
    public Map create() {
        // Each call is synchronized, but the get-then-put in readValue is not atomic: two
        // callers may both load, and the later put wins.
        return Collections.synchronizedMap(Collections15.hashMap());
    }
}
