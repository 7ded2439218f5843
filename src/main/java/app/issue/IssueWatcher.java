/*
 * Rebuilds the issue view when the issue selected in the owner's cell model changes. It restarts
 * the lifecycle so the previous view's attachment ends, attaches the new view on the background
 * executor, and binds the new view with its link settings.
 */
package app.issue;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;

class IssueWatcher implements Refreshable {
  final DetailsPanelLoader owner;
  final ValueSource dataSource;
  final Lifecycle lifecycle;
  final ViewBinder binder;

  IssueWatcher(DetailsPanelLoader owner, ValueSource dataSource, Lifecycle lifecycle, ViewBinder binder) {
    this.owner = owner;
    this.dataSource = dataSource;
    this.lifecycle = lifecycle;
    this.binder = binder;
  }

  @Override
  public void refresh() {
    FieldValue2 ref = (FieldValue2) owner.fieldSet.cellModel.getValue(dataSource.getHandle());
    // An unchanged selection needs no rebuild, so repeated refreshes stay cheap.
    if (Util.equals(ref, owner.currentIssue))
      return;

    owner.currentIssue = ref;

    IssueView view;
    LinkSource links;
    // With no selected issue, the empty view and default links are bound instead.
    if (ref == null) {
      view = IssueView.EMPTY;
      links = LinkSource.DEFAULT;
    } else {
      view = IssueView.create(ref, dataSource);
      IssueSource lists = dataSource.getSource();
      links = lists.getSettings(new String[] {"issueView", ref.getId()});
    }

    // Cycling ends the lifespan the previous view was attached to before the new view attaches to
    // a fresh one.
    lifecycle.cycle();
    Refreshable refreshable = new VisibilityUpdater(this, view);
    view.attach(lifecycle.lifespan(), BackgroundExecutor.DEFAULT, refreshable);
    // The updater runs once now, so visibility matches the new view before any later change.
    refreshable.refresh();
    binder.bind(view, links);
  }
}
