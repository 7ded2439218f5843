package app.issue;

import org.almworks.util.detach.DetachComposite;

/**
 * Hands the workflow transitions of all connections to the actions that offer them: the
 * transitions follow the registry's subscription from refresh on.
 */
public class JiraConnectionFactory implements TransitionsProvider {
  private final ValueList transitions = new ValueList();

  public void refresh(DetachComposite life, final Subscription subscription) {
    transitions.setValues(subscription.getCurrent());
    life.add(subscription.addListener(new RangeListenerBase() {
      public void onRangeChanged(int offset, int length) {
        transitions.setValues(subscription.getCurrent());
      }
    }));
  }

  public ValueList getTransitions() {
    return transitions;
  }
}
