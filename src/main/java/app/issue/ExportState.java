/*
 * Collects the outcome of one export: change flags, an optional limit, and a label, options, items
 * and an enabled flag. The values map and the items set are created on first use, so their getters
 * return null until something is added. hasChanges counts only removed, updated, renamed and a set
 * limit.
 */
package app.issue;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

class ExportState {
    private boolean updated = false;
    private boolean removed = false;
    private boolean renamed = false;
    private boolean hasLimit = false;
    /**
     * Stays null until putValue is first called.
     */
    private Map values = null;
    private String label;
    private int limit;
    private Map options;
    private Set items;
    private boolean enabled;

    public boolean isUpdated() {
        return updated;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * The label, options, values, items and enabled flag do not count as changes here.
     */
    public boolean hasChanges() {
        return removed || updated || renamed || hasLimit;
    }

    public Map getValues() {
        return values;
    }

    public void markUpdated() {
        updated = true;
    }

    public void markRenamed() {
        renamed = true;
    }

    public void markRemoved() {
        removed = true;
    }

    public void putValue(Artifact key, Object value) {
        if (values == null) {
            values = Collections15.hashMap();
        }
        values.put(key, value);
    }

    /**
     * Counts as a change even if the limit equals its previous value.
     */
    public void setLimit(int max) {
        hasLimit = true;
        limit = max;
    }

    public String getLabel() {
        return label;
    }

    public int getLimit() {
        return limit;
    }

    public boolean hasLimit() {
        return hasLimit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public Map getOptions() {
        return options;
    }

    public Set getItems() {
        return items;
    }

    public void addItems(Collection collection) {
        if (items == null) {
            items = Collections15.hashSet();
        }
        // Duplicates collapse because items is a set.
        items.addAll(collection);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
