/*
 * Defers an owner dialog call onto a Runnable. run passes the five captured values unchanged to
 * the owner's runDialog. An ActionException from that call is only logged at debug level and is
 * not rethrown to the thread running the task.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Log;

class ActionTask2 implements Runnable {
  final ActionContext action;
  final CreateRequest request;
  final List arguments;
  final CancellableTask callback;
  final FieldValue listener;
  final InboundLinkAction owner;

  ActionTask2(InboundLinkAction owner, ActionContext action, CreateRequest request, List arguments, CancellableTask callback, FieldValue listener) {
    this.owner = owner;
    this.action = action;
    this.request = request;
    this.arguments = arguments;
    this.callback = callback;
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      this.owner.runDialog(this.action, this.request, this.arguments, this.callback, this.listener);
    } catch (ActionException e) {
      Log.debug(e);
    }
  }
}
