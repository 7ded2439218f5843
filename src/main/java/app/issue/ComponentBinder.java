/*
 * Binds a view's observable handle to a ParentLabelUpdater. The updater listens for the given
 * lifespan and is refreshed once on attach, so it reflects the current state before any change
 * arrives.
 */
package app.issue;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

class ComponentBinder implements ViewListener<JComponent> {
  final IssueForm owner;

  ComponentBinder(IssueForm owner) {this.owner = owner;}

  public void attach(Lifespan lifespan, ObservableHandle handle, JComponent container) {
    Refreshable updater = new ParentLabelUpdater(this, handle);
    handle.addListener(lifespan, updater);
    updater.refresh();
  }
}
