package app.issue;

import java.util.List;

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
}
