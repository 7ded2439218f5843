/*
 * Sorts version values into archived, released and unreleased status groups and orders groups by
 * their number: unreleased (1) first, then released (2), then archived (3).
 */
package app.issue;

import java.util.Comparator;

class VersionStatusComparator implements Comparator, ItemFilter {
    private static final StatusGroup ARCHIVED = new StatusGroup("Archived Versions", 3);
    private static final StatusGroup RELEASED = new StatusGroup("Released Versions", 2);
    private static final StatusGroup UNRELEASED = new StatusGroup("Unreleased Versions", 1);

    public StatusGroup getStatus(ColumnValue value) {
        // Null values, values with id _no_version_ and values that are not a BooleanOptionsFilter
        // belong to no group.
        if (value == null) {
            return null;
        }
        if ("_no_version_".equals(value.getId())) {
            return null;
        }
        if (!(value instanceof BooleanOptionsFilter)) {
            return null;
        }
        BooleanOptionsFilter values = (BooleanOptionsFilter) value;
        // hasAny is tested first, so a value for which both tests hold is archived, not released.
        if (values.hasAny()) {
            return ARCHIVED;
        }
        if (values.isSecondSet()) {
            return RELEASED;
        }
        return UNRELEASED;
    }

    public Comparator getComparator() {
        return this;
    }

    public int compareStatuses(StatusGroup o1, StatusGroup o2) {
        return Integer.compare(o1.getOrder(), o2.getOrder());
    }

    public String getTitle() {
        return "Version Status";
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so only StatusGroup objects can be compared.
        return compareStatuses((StatusGroup) o1, (StatusGroup) o2);
    }
}
