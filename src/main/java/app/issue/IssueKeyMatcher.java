/*
 * Finds the link type revision that a remote link refers to, first by numeric id and otherwise by
 * inward and outward names. findRevision looks in a per-context map of link types first. On a miss
 * it queries the link type items, rebuilds that map from the result and stores it in the context
 * for later lookups. applyTo writes the id and names into a summary through the owner's accessors.
 */
package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class IssueKeyMatcher {
    private static final boolean assertionsOff = !LinkTypeRegistry.class.desiredAssertionStatus();
    final LinkTypeRegistry owner;
    private final Integer numericId;
    private final String summaryKey;
    private final String descriptionKey;

    public IssueKeyMatcher(LinkTypeRegistry owner, Integer numericId, String summaryKey, String descriptionKey) {
        this.owner = owner;
        // With assertions on, a matcher needs at least one of the two names.
        if(!assertionsOff) {
            if(summaryKey == null && descriptionKey == null) {
                throw new AssertionError();
            }
        }
        this.numericId = numericId;
        this.summaryKey = summaryKey;
        this.descriptionKey = descriptionKey;
    }

    public Integer getNumericId() {
        return numericId;
    }

    public ArtifactValue findRevision(ContextHolder providerContext) {
        Map cacheContents = (Map) providerContext.getAttribute(LinkTypeRegistry.LINK_TYPES_CACHE_KEY, null);
        if(cacheContents != null) {
            ArtifactValue revision = findInMap(cacheContents);
            if(revision != null) {
                return revision.getFieldValue().getArtifactValue();
            }
        }
        // Each connection keeps link types of its own: those of the operation's connection.
        ItemQuery query = ItemQuery.create((Factory) providerContext.get(Factory.ROLE)).under(owner.typeKey, true);
        IssueStore store = (IssueStore) providerContext.get(IssueStore.log);
        if(store != null)
            query.where(IssueAttributes.CONTEXT, store.getContext(), true);
        List values = Collections15.arrayList(query.result().toList());
        // The list is walked in reverse, so of two revisions sharing an id the one earlier in the
        // query result comes last and is both returned and cached.
        Collections.reverse(values);
        ArtifactValue found = null;
        Map cacheData = Collections15.hashMap();
        for (Iterator ii = values.iterator(); ii.hasNext();) {
            ArtifactValue revision = (ArtifactValue) ii.next();
            if(revision == null)
                continue;
            Integer numericId = (Integer) owner.idAccessor.get(revision);
            // An id match overrides an earlier name match; a name match is taken only while
            // nothing has been found.
            if(this.numericId != null && this.numericId.equals(numericId))
                found = revision;
            if(found == null && (summaryKey != null || descriptionKey != null)) {
                if(matches(revision))
                    found = revision;
            }
            if(numericId == null)
                numericId = -(int) revision.getNumber();
            cacheData.put(numericId, revision);
        }
        providerContext.put(LinkTypeRegistry.LINK_TYPES_CACHE_KEY, cacheData);
        return found;
    }

    private boolean matches(ArtifactValue revision) {
        String inward = (String) owner.inwardAccessor.get(revision);
        String outward = (String) owner.outwardAccessor.get(revision);
        boolean someFieldDefined = false;
        boolean result = true;
        // A name pair is compared, ignoring case, only when both sides are non-null; every
        // compared pair must agree and at least one must be compared. Example: inward "blocks"
        // against "Blocks" with outward null gives true; with both names null the result is false.
        if(inward != null && summaryKey != null) {
            someFieldDefined = true;
            result &= inward.equalsIgnoreCase(summaryKey);
        }
        if(outward != null && descriptionKey != null) {
            someFieldDefined = true;
            result &= outward.equalsIgnoreCase(descriptionKey);
        }
        return someFieldDefined && result;
    }

    private ArtifactValue findInMap(Map revisions) {
        if(numericId != null) {
            ArtifactValue revision = (ArtifactValue) revisions.get(numericId);
            if(revision != null) {
                // A cached revision that is not available gives null without trying the names, so
                // findRevision runs the query again.
                if(revision.isAvailable((IssueSession) null)) {
                    return revision;
                } else {
                    Log.debug("got ethereal revision " + revision);
                    return null;
                }
            }
        }
        // An id missing from the map falls through to a name search, and the first match in the
        // map's iteration order wins.
        if(summaryKey == null && descriptionKey == null)
            return null;
        ArtifactValue found = null;
        for (Iterator ii = revisions.values().iterator(); ii.hasNext();) {
            ArtifactValue revision = (ArtifactValue) ii.next();
            if(matches(revision)) {
                found = revision;
                break;
            }
        }
        return found;
    }

    public boolean applyTo(ArtifactSink summary) {
        boolean changed = false;
        // The |= operator evaluates both sides, so all three updates run even after an earlier one
        // reports a change.
        changed |= owner.idAccessor.updateIfChanged(summary, numericId);
        changed |= owner.inwardAccessor.updateIfChanged(summary, summaryKey);
        changed |= owner.outwardAccessor.updateIfChanged(summary, descriptionKey);
        return changed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IssueKeyMatcher)) return false;
        IssueKeyMatcher remoteBugLink = (IssueKeyMatcher)o;
        // Equality uses the first key both sides define, in the order id, summary key, description
        // key; with no shared key it fails under assertions and otherwise returns false.
        if(numericId != null && remoteBugLink.numericId != null)
            return numericId.equals(remoteBugLink.numericId);
        if(summaryKey != null && remoteBugLink.summaryKey != null)
            return summaryKey.equals(remoteBugLink.summaryKey);
        if(descriptionKey != null && remoteBugLink.descriptionKey != null)
            return descriptionKey.equals(remoteBugLink.descriptionKey);
        if(!assertionsOff)
            throw new AssertionError();
        return false;
    }

    @Override
    public int hashCode() {
        // Every matcher has the same hash, which stays consistent with equals because equality
        // depends on which keys each side holds.
        return IssueKeyMatcher.class.hashCode();
    }
}
