/*
 * Captures every argument of a doCreateLink call so the call can run later as a deferred action.
 */
package app.issue;

import java.util.List;

class SyncDispatch implements DeferredAction {
    final CreateLinkAction owner;
    final FieldValue request;
    final LinkDirection session;
    final List items;
    final CancellableTask options;
    final WorkspaceService filter;
    final IssueFieldContext sorter;
    final boolean reverse;

    SyncDispatch(final CreateLinkAction owner, final FieldValue request, final LinkDirection session, final List items, final CancellableTask options, final WorkspaceService filter, final IssueFieldContext sorter, final boolean reverse) {
        this.owner = owner;
        this.request = request;
        this.session = session;
        this.items = items;
        this.options = options;
        this.filter = filter;
        this.sorter = sorter;
        this.reverse = reverse;
    }

    /**
     * Passes the captured values unchanged. The call happens on whatever thread invokes run, not
     * the one that built this object.
     */
    public void run() {
        this.owner.doCreateLink(this.request, this.session, this.items, this.options, this.filter, this.sorter, this.reverse);
    }
}
