/*
 * Stores a ComponentPair through two child persisters, one per half, writing and reading them in
 * the same order.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Persists a pair as its first value followed by its second, each through its own persister.
 */
class PairCodec extends StepPersister<ComponentPair> {
  private final StepPersister first;
  private final StepPersister second;
  /**
   * Set by setState or readState and cleared by reset; writeState writes it.
   */
  private ComponentPair pair;

  private PairCodec(StepPersister first, StepPersister second) {
    this.first = first;
    this.second = second;
  }

  static PairCodec of(StepPersister first, StepPersister second) {
    return new PairCodec(first, second);
  }

  protected void reset() {
    pair = null;
  }

  protected void readState(DataInput in) {
    first.read(in);
    second.read(in);
    // The pair is built before the children are cleared, so it takes the values just read.
    pair = ComponentPair.of(first.getValue(), second.getValue());
    first.clear();
    second.clear();
  }

  protected void writeState(DataOutput out) {
    // With no pair set, both halves are written as null values.
    first.setValue(pair == null ? null : pair.getFirst());
    second.setValue(pair == null ? null : pair.getSecond());
    first.write(out);
    second.write(out);
    first.clear();
    second.clear();
  }

  protected void setState(ComponentPair state) {
    pair = state;
  }

  protected Object snapshot() {
    return pair;
  }
}
