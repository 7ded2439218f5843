package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class SecurityLevelState extends PersistableState<QueryStateStore> {
  final JiraDependencyCache owner;
  private final SetPersistable levels = SetPersistable.create(new ElementPersistable());
  private final SetPersistable dependentLevels = SetPersistable.create(new ElementPersistable());
  private final MapPersistable levelIndex;
  private final QueryStateStore state = new QueryStateStore();

  SecurityLevelState(JiraDependencyCache owner) {
    this.owner = owner;
    levelIndex = MapPersistable.create(new ElementPersistable(), new ReferenceState(this.owner));
  }

  protected void reset() {
    state.entries.clear();
    state.includedItems.set(null);
    state.excludedItems.set(null);
  }

  protected QueryStateStore getState() {
    return state;
  }

  @Override
  protected QueryStateStore copyState() {
    QueryStateStore s = new QueryStateStore();
    s.copyFrom(state);
    return s;
  }

  /**
   * Reads the same three blocks, in the same order, that writeState stores: the level set, the
   * level index, then the dependent levels.
   */
  protected void readState(DataInput in) {
    levels.clear();
    levelIndex.clear();
    levels.restore(in);
    levelIndex.restore(in);
    state.entries.clear();
    state.entries.putAll((Map) levelIndex.access());
    state.includedItems.set((Collection) levels.access());

    // The persistables are only scratch buffers. They are cleared after every use so they hold
    // nothing between reads and writes.
    levels.clear();
    levelIndex.clear();
    dependentLevels.clear();
    // The dependent-levels block may be absent from older streams. An IOException here is logged,
    // and excludedItems is left unchanged.
    try {
      dependentLevels.restore(in);
      state.excludedItems.set((Collection) dependentLevels.access());
    } catch (IOException e) {
      Log.debug("cannot read dependent security levels, upgrading");
    }
    dependentLevels.clear();
  }

  @Override
  protected void setState(QueryStateStore st) {
    state.copyFrom(st);
  }

  /**
   * Null included or excluded sets are written as empty sets, so a later read yields empty sets
   * rather than null.
   */
  protected void writeState(DataOutput out) {
    if (state == null)
      throw new IllegalStateException();
    Set includedItems = state.includedItems.get();
    levels.set(includedItems != null ? includedItems : Collections15.emptySet());
    levelIndex.set(state.entries);
    Set excludedItems = state.excludedItems.get();
    dependentLevels.set(excludedItems != null ? excludedItems : Collections15.emptySet());

    levels.store(out);
    levelIndex.store(out);
    dependentLevels.store(out);

    levels.clear();
    levelIndex.clear();
    dependentLevels.clear();
  }
}
