/*
 * Holds ResultHandler2 listeners for one FilterOperator owner and calls each one with the request,
 * the owner and the observable. attach registers a DelayedAction on the observable for the given
 * Lifespan and then notifies every listener immediately, before any change occurs. The bind
 * methods add an EmptyValueVisibility listener for a component, inverted or not, and return this
 * so calls can be chained.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

import jira.EmptyValueVisibility;

class ListenerBinder {
  private final FilterOperator owner;
  /**
   * Listeners are called in the order they were added. Any added after attach miss that call's
   * immediate notification.
   */
  private final List listeners = Collections15.arrayList();

  public ListenerBinder(FilterOperator owner) {
    this.owner = owner;
  }

  public void attach(Lifespan life, final Request request, final ObservableHandle observable) {
    DelayedAction action = new DelayedAction(this, request, observable);
    observable.addListener(life, action);
    notifyListeners(request, observable);
  }

  void notifyListeners(Request request, ObservableHandle observable) {
    for (Iterator ii = listeners.iterator(); ii.hasNext();) {
      ResultHandler2 listener = (ResultHandler2) ii.next();
      listener.handle(request, owner, observable);
    }
  }

  public ListenerBinder bindComponentDefault(JComponent component) {
    return bindComponent(component, false);
  }

  public ListenerBinder bindComponentInverted(JComponent component) {
    return bindComponent(component, true);
  }

  public ListenerBinder bindComponent(JComponent comp, boolean inverse) {
    addListener(new EmptyValueVisibility(comp, inverse));
    return this;
  }

  public void addListener(ResultHandler2 listener) {
    this.listeners.add(listener);
  }
}
