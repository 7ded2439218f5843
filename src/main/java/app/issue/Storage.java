package app.issue;

/**
 * A node of the persistent settings of the program: named children for the parts of a connection,
 * and values under keys, written through transactions.
 */
public interface Storage {
  /**
   * The child node with the name, created when missing.
   */
  Storage getChild(String name);

  /**
   * Starts writing the value under the key; the value is kept once the transaction commits.
   */
  WriteTransaction open(String key);

  /**
   * The value under the key as the last committed transaction wrote it, or null when there is
   * none.
   */
  byte[] read(String key);
}
