/*
 * Persists a Triple by writing, then reading, its three values in the same order, each through its
 * own StepPersister. The triple is held in a field between setState and writeState, or between
 * readState and snapshot.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Persists a triple as its three values in order, each through its own persister.
 */
class TripleCodec extends StepPersister<Triple> {
  private final StepPersister first;
  private final StepPersister second;
  private final StepPersister third;
  private Triple triple;

  private TripleCodec(StepPersister first, StepPersister second, StepPersister third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  static TripleCodec of(StepPersister first, StepPersister second, StepPersister third) {
    return new TripleCodec(first, second, third);
  }

  protected void reset() {
    triple = null;
  }

  protected void readState(DataInput in) {
    // Reads in the order writeState writes; swapping the calls would give values to the wrong
    // persisters.
    first.read(in);
    second.read(in);
    third.read(in);
    triple = Triple.of(first.getValue(), second.getValue(), third.getValue());
    // Clearing leaves the shared inner persisters holding no value until their next use.
    first.clear();
    second.clear();
    third.clear();
  }

  protected void writeState(DataOutput out) {
    // A null triple is written as three null values.
    first.setValue(triple == null ? null : triple.getFirst());
    second.setValue(triple == null ? null : triple.getSecond());
    third.setValue(triple == null ? null : triple.getThird());
    first.write(out);
    second.write(out);
    third.write(out);
    first.clear();
    second.clear();
    third.clear();
  }

  protected void setState(Triple state) {
    triple = state;
  }

  protected Object snapshot() {
    return triple;
  }
}
