/*
 * Persists a QueryStateStore as three sections in order: the included set, a map whose values are
 * written by a ReferenceState, and the excluded set. readState and writeState use the same order,
 * so they must change together. The persistables are cleared after each pass, and the held store
 * object is kept, with setState copying into it.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class SecurityLevelState extends StepPersister<QueryStateStore> {
  final JiraDependencyCache owner;
  private final SetPersistable levels = SetPersistable.create(new ElementPersistable());
  private final SetPersistable dependentLevels = SetPersistable.create(new ElementPersistable());
  private final MapPersistable levelIndex;
  private final QueryStateStore state = new QueryStateStore();

  SecurityLevelState(JiraDependencyCache owner) {
    this.owner = owner;
    // Map values are persisted with ReferenceState, so each entry's value goes through that
    // class's key-set-then-links format.
    levelIndex = MapPersistable.create(new ElementPersistable(), new ReferenceState(this.owner));
  }

  protected void reset() {
    state.entries.clear();
    state.includedItems.setValuesIfChanged(null);
    state.excludedItems.setValuesIfChanged(null);
  }

  protected QueryStateStore getState() {
    return state;
  }

  @Override
  protected QueryStateStore snapshot() {
    QueryStateStore s = new QueryStateStore();
    s.copyFrom(state);
    return s;
  }

  protected void readState(DataInput in) {
    levels.clear();
    levelIndex.clear();
    levels.read(in);
    levelIndex.read(in);
    state.entries.clear();
    state.entries.putAll((Map) levelIndex.getValue());
    state.includedItems.setValuesIfChanged((Collection) levels.getValue());

    levels.clear();
    levelIndex.clear();
    dependentLevels.clear();
    // The third section is read in its own try: on IOException a debug message is logged and
    // excludedItems keeps its previous values, so a stream holding only the first two sections
    // still loads.
    try {
      dependentLevels.restore(in);
      state.excludedItems.setValuesIfChanged((Collection) dependentLevels.getValue());
    } catch (IOException e) {
      Log.debug("cannot read dependent security levels, upgrading");
    }
    dependentLevels.clear();
  }

  @Override
  protected void setState(QueryStateStore st) {
    state.copyFrom(st);
  }

  protected void writeState(DataOutput out) {
    if (state == null)
      throw new IllegalStateException();
    Set includedItems = state.includedItems.getValues();
    levels.setValue(includedItems != null ? includedItems : Collections15.emptySet());
    levelIndex.setValue(state.entries);
    Set excludedItems = state.excludedItems.getValues();
    dependentLevels.setValue(excludedItems != null ? excludedItems : Collections15.emptySet());

    levels.write(out);
    levelIndex.write(out);
    dependentLevels.write(out);

    levels.clear();
    levelIndex.clear();
    dependentLevels.clear();
  }
}
