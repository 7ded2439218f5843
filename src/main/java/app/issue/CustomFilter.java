/*
 * Accepts a filter item only when it is a FilterNode; the stored group builder is not consulted
 * here.
 */
package app.issue;

class CustomFilter extends AbstractFilter<FilterItem> {
    final IssueGroupBuilder fieldRef;

    CustomFilter(IssueGroupBuilder fieldRef) {
        this.fieldRef = fieldRef;
    }

    @Override
    public boolean accepts(FilterItem item) {
        return item instanceof FilterNode;
    }
}
