package app.issue;

import org.almworks.util.TypedKey;

/**
 * Gives the workflow transitions that the selected issues offer, as action items.
 */
public interface TransitionsProvider {
  TypedKey ROLE = TypedKey.create("workflowTransitions", TransitionsProvider.class);

  ValueList getTransitions();
}
