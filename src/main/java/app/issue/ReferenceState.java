/*
 * Keeps one IssueKeyIndex and moves it to and from a stream through two reusable persistables. The
 * persistables hold data only during a read or write and are cleared afterwards, while the index
 * object itself stays the same for the life of this persister.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Collection;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Persists an IssueKeyIndex as a key set followed by a link multimap. readState and writeState
 * must keep this order.
 */
class ReferenceState extends StepPersister<IssueKeyIndex> {
  final JiraDependencyCache owner;
  private final SetPersistable levels = SetPersistable.create(new ElementPersistable());
  private final MultiMapPersistable links = MultiMapPersistable.create(new ElementPersistable(), new ElementPersistable());
  private final IssueKeyIndex state = new IssueKeyIndex();

  ReferenceState(JiraDependencyCache owner) {
    this.owner = owner;
  }

  protected void reset() {
    state.keys.setValuesIfChanged(null);
    state.store.clear();
  }

  protected IssueKeyIndex getState() {
    return state;
  }

  @Override
  protected IssueKeyIndex snapshot() {
    IssueKeyIndex s = new IssueKeyIndex();
    // Returns a new index filled by mergeFrom, never the held one.
    s.mergeFrom(state);
    return s;
  }

  protected void readState(DataInput in) {
    levels.clear();
    links.clear();
    levels.read(in);
    links.read(in);
    // The stored content is replaced, not merged: store is cleared before the read links are
    // added.
    state.keys.setValuesIfChanged((Collection) levels.getValue());
    state.store.clear();
    state.store.addAll((AuthToken) links.getValue());
    levels.clear();
    links.clear();
  }

  @Override
  protected void setState(IssueKeyIndex st) {
    state.mergeFrom(st);
  }

  protected void writeState(DataOutput out) {
    Set keys = state.keys.getValues();
    // A null key set is written as an empty set.
    levels.setValue(keys != null ? keys : Collections15.emptySet());
    links.setValue(state.store);
    levels.write(out);
    links.write(out);
    levels.clear();
    links.clear();
  }
}
