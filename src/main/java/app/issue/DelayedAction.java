/*
 * Defers a listener notification: refresh hands the stored request and observable handle to the
 * binder's notifyListeners.
 */
package app.issue;

class DelayedAction implements Refreshable {

  final Request request;
  final ObservableHandle sink;
  final ListenerBinder manager;

  DelayedAction(ListenerBinder manager, Request request,
    ObservableHandle observed) {
    this.manager = manager;
    this.request = request;
    this.sink = observed;
  }

  @Override
  public void refresh() {
    manager.notifyListeners(request, sink);
  }
}
