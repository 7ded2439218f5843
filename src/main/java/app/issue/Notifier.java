package app.issue;

import java.util.List;
import java.util.concurrent.Executor;

import org.almworks.util.detach.Detach;

/**
 * A query over the items of the local store. filter narrows it by an expression; getItems gives
 * the items that match now.
 */
public interface Notifier {
  Notifier filter(Expression expression);

  /**
   * The first item of this query that also matches the expression, or null.
   */
  Artifact findOne(Expression expression);

  List getItems();

  /**
   * Hands the listener the items that match the filter, as they are now and as later commits
   * change them, on the executor, until the returned detach.
   */
  Detach subscribe(Executor executor, Expression filter, TransitionListener listener);
}
