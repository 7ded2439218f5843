package app.issue;

/**
 * Turns the bytes of a field kept as raw bytes into the value that the store holds for it.
 */
public class BytesCodec {
  public static final BytesCodec RAW = new BytesCodec();

  /**
   * The stored value is the bytes themselves.
   */
  public Bindings decode(byte[] bytes) {
    return new Bindings(bytes);
  }
}
