package app.issue;

import java.util.Map;

/**
 * A map persister whose stored map is read back with getMap.
 */
class MapValueHolder extends MapPersistable {
  MapValueHolder(StepPersister keys, StepPersister values) {
    super(keys, values);
  }

  static MapValueHolder create(StepPersister keys, StepPersister values) {
    return new MapValueHolder(keys, values);
  }

  /**
   * The map last read or set; null when there is none.
   */
  public Map getMap() {
    return (Map) getValue();
  }
}
