/*
 * Reports a failed connection test to the owner, then updates the view if one is still attached.
 * With no projects it shows a failure message and clears the project value; otherwise it only
 * clears the view. In both cases the view ends up disabled.
 */
package app.issue;

class ConnectionTestFinisher implements Runnable {
  final AuthException error;
  final ServerInfoLoader owner;

  ConnectionTestFinisher(ServerInfoLoader owner, AuthException error) {
    this.owner = owner;
    this.error = error;
  }

  @Override
  public void run() {
    owner.handleError(error);
    IssueEditorView view = (IssueEditorView) owner.listenerRef.get();
    if(!owner.hasProjects) {
      if(view != null)
        view.showMessage(true, "Connection test failed.", null);
      owner.projects.setValue(null);
    } else {
      if(view != null)
        view.clear();
    }
    if(view != null)
      view.setEnabled(false);
  }
}
