/*
 * Forwards each handled direction and list, together with the issue, tasks and holder captured at
 * construction, to the owner's createLinkAsync.
 */
package app.issue;

import java.util.List;

class SyncCallback implements ActionHandler<LinkDirection, List> {
    final CreateLinkAction owner;
    final Issue source;
    final CancellableTask[] options;
    final BooleanHolder listener;

    SyncCallback(final CreateLinkAction owner, final Issue source, final CancellableTask[] data, final BooleanHolder listener) {
        this.owner = owner;
        this.source = source;
        this.options = data;
        this.listener = listener;
    }

    @Override
    public void handle(LinkDirection linkDirection, List list) {
        this.owner.createLinkAsync(linkDirection, list, this.source, options, listener);
    }
}
