package app.issue;

import java.io.DataOutput;

/**
 * Writes one value of a Storage: what is written to the output replaces the stored value on
 * commit. A transaction committed with nothing written leaves the key empty.
 */
public interface WriteTransaction {
  DataOutput getOutput();

  void commit();
}
