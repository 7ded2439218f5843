/*
 * Writes a keyed entry into an artifact sink: type, key and label, a read-only flag when asked
 * for, and the items added so far behind a marker.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

class KeyedRequestWriter implements Consumer {
    private final TypedKey key;
    private final boolean readOnly;
    private final String label;
    private final List items = Collections15.arrayList();

    public KeyedRequestWriter(TypedKey key, boolean readOnly, String label) {
        this.key = key;
        this.readOnly = readOnly;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void accept(ArtifactSink entry) {
        entry.set(IssueAttributes.TYPE, CoreTypes.KEYED);
        entry.set(IssueAttributes.KEY, key);
        entry.set(IssueAttributes.LABEL, label);
        // The items array has the marker at index 0 and the items after it in the order added; for
        // example two items give [MARKER, a, b] and none give [MARKER].
        Object[] values = items.toArray();
        Object[] itemEntry = new Object[values.length + 1];
        System.arraycopy(values, 0, itemEntry, 1, values.length);
        itemEntry[0] = IssueAttributes.MARKER;
        // Only a true flag is written; a writer built with false leaves the attribute untouched.
        if (readOnly) {
            entry.set(IssueAttributes.READ_ONLY, Boolean.TRUE);
        }
        entry.set(IssueAttributes.ITEMS, itemEntry);
    }

    public void addItem(Artifact fixedParent) {
        items.add(fixedParent);
    }
}
