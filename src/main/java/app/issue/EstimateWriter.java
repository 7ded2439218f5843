/*
 * Replays a queue of pending work log entries onto an issue's time-spent and remaining-estimate
 * values. The stored values are whole seconds, and reading turns them into milliseconds, with -1
 * meaning unknown. Each decoded entry adjusts a shared Interval through applyEntry and applyDelta,
 * in the order stored. syncIssue then writes the result straight back to the issue. scheduleSync
 * does the same from a history snapshot, but it starts a task with a retry count of 5 only when
 * the result differs from the stored seconds.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Util;

public class EstimateWriter {
    /**
     * Holds the serialized edit steps that loadWorklogs decodes into entries.
     */
    private final FieldBinding payloadStore;
    private final FieldBinding pendingStore;
    private final FieldBinding remainingStore;
    private final FieldBinding originalStore;
    /**
     * Holds the linked work log artifacts, matched to entries by comparing their id with the
     * entry's version.
     */
    private final FieldBinding linkStore;
    /**
     * Supplies timeSpentSecondsField, the seconds already recorded on a linked work log.
     */
    private final WorklogManager settings;

    public EstimateWriter(FieldBinding payload, FieldBinding pending, FieldBinding rem, FieldBinding orig, FieldBinding links, WorklogManager config) {
        payloadStore = payload;
        pendingStore = pending;
        remainingStore = rem;
        originalStore = orig;
        linkStore = links;
        settings = config;
    }

    /**
     * The estimates are read before any entry is applied, so every delta lands on the server-side
     * baseline. storeEstimates runs even when there are no entries, which rewrites the values just
     * read.
     */
    public void syncIssue(SyncRequest request) {
        ArtifactSink linkTarget = request.getIssueItem();
        List<BaseVersionedItem> associations = loadWorklogs((Artifact) linkTarget);
        Interval window = readEstimates(linkTarget);
        if (!associations.isEmpty()) {
            // A missing link list becomes an empty array, so findMatch finds nothing and
            // matched-entry deltas fall back to 0.
            Artifact[] links = (Artifact[]) Util.NN(linkStore.loadValue((Artifact) linkTarget), Artifact.EMPTY_ARRAY);
            for (BaseVersionedItem item : associations) {
                applyEntry(item, window, links);
            }
        }
        storeEstimates(linkTarget, window);
    }

    /**
     * A null or empty payload yields the shared empty list. Otherwise only the BaseVersionedItem
     * instances among the decoded steps are kept.
     */
    private List loadWorklogs(Artifact target) {
        List entries = Collections.emptyList();
        byte[] raw = (byte[]) payloadStore.loadValue(target);
        if (raw != null && raw.length > 0) {
            entries = AbstractFilter.instancesOf(BaseVersionedItem.class).filter(EditStepCodec.deserialize(raw));
        }
        return entries;
    }

    /**
     * The handle array lets ActionTask pass back its Wcn. The method returns null when needsUpdate
     * finds nothing to change.
     */
    public Wcn scheduleSync(FieldValue request, Factory factory) {
        ArtifactValue linkTarget = request.getHistory().getState(true);
        Interval window = readEstimatesFor(request.getHistory().getState(false));
        List associations = loadWorklogs((Artifact) linkTarget);
        if (!associations.isEmpty()) {
            Artifact[] links = (Artifact[]) Util.NN(linkStore.get(linkTarget), Artifact.EMPTY_ARRAY);
            for (BaseVersionedItem item : (List<BaseVersionedItem>) associations) {
                applyEntry(item, window, links);
            }
        }
        Wcn[] handle = new Wcn[]{null};
        if (needsUpdate(linkTarget, window)) {
            FieldUtils.runWithRetries(5, new ActionTask(this, factory, request, linkTarget, window, handle), null);
        }
        return handle[0];
    }

    /**
     * Compares in whole seconds, so sub-second differences never trigger an update. Unknown
     * (negative) values are never compared. Example: spent 90500 ms truncates to 90, and a stored
     * 90 means no update from spent.
     */
    private boolean needsUpdate(ArtifactValue linkTarget, Interval window) {
        if (window.spent >= 0L) {
            Integer existing = (Integer) originalStore.get(linkTarget);
            if (existing == null) {
                return true;
            }
            if (existing.intValue() != (int) (window.spent / 1000L)) {
                return true;
            }
        }
        if (window.remaining >= 0L) {
            Integer existing = (Integer) remainingStore.get(linkTarget);
            if (existing == null) {
                return true;
            }
            if (existing.intValue() != (int) (window.remaining / 1000L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-relative FixedRemainingTime entries add their own time. Relative ones replace the
     * matched work log's recorded time. NamedVersion entries remove the matched work log's
     * recorded time.
     */
    private void applyEntry(BaseVersionedItem item, Interval window, Artifact[] links) {
        if (item instanceof FixedRemainingTime) {
            FixedRemainingTime remaining = (FixedRemainingTime) item;
            if (!remaining.isRelative()) {
                applyUntracked(remaining, window);
            } else {
                applyTracked(remaining, window, links);
            }
        } else if (item instanceof NamedVersion) {
            applyRecord((NamedVersion) item, window, links);
        } else {
            assert false : item.getClass();
        }
    }

    /**
     * The delta stays 0 when there is no match or no recorded seconds, but applyDelta still runs
     * so the parent id can change the remaining time.
     */
    private void applyRecord(NamedVersion item, Interval window, Artifact[] links) {
        Artifact match = findMatch(links, item);
        long delta = 0L;
        if (match != null) {
            ArtifactValue av = match.getHistory().getState(false);
            Integer recorded = (Integer) settings.timeSpentSecondsField.get(av);
            if (recorded != null) {
                // Example: a recorded 120 s gives a delta of -120000 ms.
                delta = -(long) recorded.intValue() * 1000L;
            }
        }
        applyDelta(item.getParentId(), window, delta);
    }

    /**
     * Both the recorded and the new value are needed. Example: new 180000 ms against a recorded
     * 120 s gives a delta of +60000.
     */
    private void applyTracked(FixedRemainingTime item, Interval window, Artifact[] links) {
        Artifact match = findMatch(links, item);
        long delta = 0L;
        if (match != null) {
            ArtifactValue av = match.getHistory().getState(false);
            Integer recorded = (Integer) settings.timeSpentSecondsField.get(av);
            Long explicit = (Long) item.getTarget().get(WorklogFields.TIME_SPENT_MILLISECONDS);
            if (recorded != null && explicit != null) {
                delta = explicit - (long) recorded.intValue() * 1000L;
            }
        }
        applyDelta(item.getParentId(), window, delta);
    }

    /**
     * Does a linear scan and returns the first link whose id equals the entry's version, or null.
     */
    private Artifact findMatch(Artifact[] links, BaseVersionedItem item) {
        long target = item.getVersion();
        for (Artifact link : links) {
            if (link.getId() == target) {
                return link;
            }
        }
        return null;
    }

    private void applyUntracked(FixedRemainingTime item, Interval window) {
        Long explicit = (Long) item.getTarget().get(WorklogFields.TIME_SPENT_MILLISECONDS);
        // A missing time counts as 0, which leaves spent unchanged.
        applyDelta(item.getParentId(), window, explicit == null ? 0L : explicit);
    }

    private void applyDelta(Long original, Interval window, long delta) {
        if (delta != 0L) {
            // An unknown spent (-1) is replaced by the delta instead of added to. Example: -1 with
            // a delta of 60000 becomes 60000.
            window.spent = window.spent >= 0L ? window.spent + delta : delta;
        }
        // NULL_ID keeps the remaining time, INVALID_ID reduces it by the delta, any other value replaces it
        if (original != BaseVersionedItem.NULL_ID) {
            if (original == BaseVersionedItem.INVALID_ID) {
                // An unknown remaining stays unknown.
                if (window.remaining < 0L) {
                    return;
                }
                window.remaining -= delta;
                // Clamps at zero. Example: remaining 30000 with a delta of 60000 gives -30000,
                // which becomes 0.
                if (window.remaining < 0L) {
                    window.remaining = 0L;
                }
            } else if (original >= 0L) {
                // The value is taken as the new remaining estimate in milliseconds. Other negative
                // values leave it as it is.
                window.remaining = original;
            }
        }
    }

    /**
     * Negative (unknown) values are skipped by storeValue, so they never overwrite a stored
     * estimate.
     */
    void storeEstimates(ArtifactSink linkTarget, Interval window) {
        storeValue(linkTarget, remainingStore, window.remaining);
        storeValue(linkTarget, originalStore, window.spent);
    }

    private void storeValue(ArtifactSink linkTarget, FieldBinding key, long millis) {
        if (millis < 0L) {
            return;
        }
        // Truncates to whole seconds. Example: 90999 ms is stored as 90.
        key.setValue(linkTarget, Integer.valueOf((int) (millis / 1000L)));
    }

    private Interval readEstimates(ArtifactSink linkTarget) {
        ArtifactValue issueValue;
        // The server's version, which every pending work log change applied here rests on; a new
        // issue, which has none yet, starts from the version that the writes started from.
        if (linkTarget.getHistory().getState(false) == null) {
            issueValue = linkTarget.getBase();
        } else {
            issueValue = linkTarget.getHistory().getState(false);
        }
        return readEstimatesFor(issueValue);
    }

    private Interval readEstimatesFor(ArtifactValue issueValue) {
        Interval window = new Interval();
        window.remaining = readSeconds(remainingStore, issueValue);
        window.spent = readSeconds(originalStore, issueValue);
        return window;
    }

    /**
     * A null or negative stored value becomes the -1 unknown marker. Otherwise the seconds become
     * milliseconds. Example: 90 gives 90000.
     */
    private long readSeconds(FieldBinding key, ArtifactValue linkTarget) {
        Integer value = (Integer) key.get(linkTarget);
        if (value == null) {
            return -1L;
        }
        if (value.intValue() < 0) {
            return -1L;
        }
        return value.intValue() * 1000L;
    }
}
