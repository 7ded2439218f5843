/*
 * Keeps a cell in step with the issue config of one value source: each refresh reads the current
 * value and, if it changed, ends the old lifecycle, then either empties the cell or repopulates it
 * through FieldColumn.populate under a fresh lifespan.
 */
package app.issue;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;

class FieldValueUpdater implements Refreshable {
  final ValueSource target;
  final Lifecycle lifecycle;
  final CellSink sink;
  private FieldValue2 lastValue;
  private boolean initialized;

  final FieldColumn owner;

  FieldValueUpdater(FieldColumn owner, ValueSource target, Lifecycle lifecycle, CellSink sink) {
    this.owner = owner;
    this.target = target;
    this.lifecycle = lifecycle;
    this.sink = sink;
    this.lastValue = null;
    this.initialized = true;
  }

  @Override
  public void refresh() {
    FieldValue2 value = FieldColumn.getIssueConfig(target);
    // initialized starts true, so the first refresh always writes the cell, even when the value is
    // null and so equals the initial lastValue.
    if (!Util.equals(value, lastValue) || initialized) {
      initialized = false;
      lastValue = value;
      lifecycle.cycleEnd();
      if (value == null) {
        sink.setValue(CellState.EMPTY, null);
      } else {
        lifecycle.cycleStart();
        FieldColumn.populate(lifecycle.lifespan(), sink, target, owner.field, owner.fieldName, owner.sortKeyFactory, owner.comparator);
      }
    }
  }
}
