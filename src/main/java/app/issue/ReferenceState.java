package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Collection;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Persists a ReferenceStore as a key set followed by a link multimap. readState and writeState
 * must keep this order.
 */
class ReferenceState extends PersistableState<ReferenceStore> {
  final JiraDependencyCache owner;
  private final SetPersistable levels = SetPersistable.create(new ElementPersistable());
  private final MultiMapPersistable links = MultiMapPersistable.create(new ElementPersistable(), new ValuePersistable());
  private final ReferenceStore state = new ReferenceStore();

  ReferenceState(JiraDependencyCache owner) {
    this.owner = owner;
  }

  protected void reset() {
    state.keys.set(null);
    state.store.clear();
  }

  protected ReferenceStore getState() {
    return state;
  }

  @Override
  protected ReferenceStore copyState() {
    ReferenceStore s = new ReferenceStore();
    s.mergeFrom(state);
    return s;
  }

  /**
   * The persistables are scratch buffers and are cleared after each read and write.
   */
  protected void readState(DataInput in) {
    levels.clear();
    links.clear();
    levels.restore(in);
    links.restore(in);
    state.keys.set((Collection) levels.access());
    state.store.clear();
    state.store.addAll((AuthToken) links.access());
    levels.clear();
    links.clear();
  }

  @Override
  protected void setState(ReferenceStore st) {
    state.mergeFrom(st);
  }

  protected void writeState(DataOutput out) {
    Set keys = state.keys.get();
    // Null keys are written as an empty set, so reading back yields an empty set rather than null.
    levels.set(keys != null ? keys : Collections15.emptySet());
    links.set(state.store);
    levels.store(out);
    links.store(out);
    levels.clear();
    links.clear();
  }
}
