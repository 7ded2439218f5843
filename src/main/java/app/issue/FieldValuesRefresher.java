/*
 * A refresh runs on the thread that Bootstrap.checkThread requires. It asks the owner for the
 * issue matching the selection and field, then reads the included values from that issue's bucket.
 * It publishes a filter only when those values differ from the last snapshot. attach starts the
 * cycle: it pushes an empty filter, registers this object with the owner's invalidator for the
 * lifespan on the background executor, and then refreshes once.
 */
package app.issue;

import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 Publishes a filter on the values stored for the issue that matches the context and field,
 combined with the visibility filter. A new filter is published only when the values change.
 */
class FieldValuesRefresher implements Refreshable {
  private final FilterSink sink;
  private final IssueSelection context;
  private final Artifact field;
  private final AbstractFilter visibilityFlag;
  /**
   * A private copy of the last published values, so that later changes to the store's own set are
   * still detected; null means the empty filter was published.
   */
  private Set lastValues;
  final JiraDependencyCache owner;

  public FieldValuesRefresher(JiraDependencyCache owner, FilterSink sink, IssueSelection context,
    Artifact field, boolean visible)
  {
    this.owner = owner;
    this.sink = sink;
    this.context = context;
    this.field = field;
    visibilityFlag = (visible? SelectableItem.FACTORY : SelectableItem.DEFAULT_FACTORY);
  }

  @Override
  public void refresh() {
    Bootstrap.checkThread();
    ColumnValue issue = owner.findMatchingIssue(context, field);
    Set values = null;
    if (issue != null) {
      // If no issue or bucket is found, values stays null, which leads to the empty filter.
      QueryStateStore store = owner.getBucket(owner.toKeyString(issue), false);
      if (store != null)
        values = store.getIncluded();
    } 
    if (!Util.equals(values, lastValues)) {
      // Comparing against a copy rather than the store's live set keeps an in-place change from
      // looking equal to what was already published.
      lastValues = values == null ? null : Collections15.hashSet(values);
      if (values == null)
        publish(AbstractFilter.empty());
      else
        publish(new SetFilter(this, values));
    }
  }

  public void attach(Lifespan life) {
    publish(AbstractFilter.empty());
    owner.invalidator.register(life, BackgroundExecutor.EXECUTOR, this);
    refresh();
  }

  private void publish(AbstractFilter valuesFilter) {
    // Every published filter is combined with the visibility factory chosen in the constructor.
    sink.push(AbstractFilter.combine(valuesFilter, visibilityFlag));
  }

}
