/*
 * Attaches a ViewRefresher to the observable handle for the given Lifespan, then calls refresh
 * once so the view shows the current state before any change arrives.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

class ViewAttacher implements ViewListener<ArtifactInfoView> {
  private final IssueFieldSet owner;

  public ViewAttacher(IssueFieldSet owner) {
    this.owner = owner;
  }

  @Override
  public void attach(Lifespan details, ObservableHandle new_dt, ArtifactInfoView manager) {
    ViewRefresher callback = new ViewRefresher(owner, new_dt, manager);
    new_dt.addListener(details, callback);
    callback.refresh();
  }
}
