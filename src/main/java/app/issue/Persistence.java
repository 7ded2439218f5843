/*
 * Loads and saves Storage values under string keys through step persisters, with helpers that
 * store one int, long or String per key; the typed readers fall back to the caller's default when
 * nothing can be read.
 */
package app.issue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.almworks.util.Log;

/**
 * Reads and writes values of a Storage through persisters.
 */
public class Persistence {
  /**
   * False, with the persister cleared, when nothing is stored under the key or what is stored
   * cannot be read.
   */
  public static boolean load(Storage storage, String key, StepPersister persister) {
    byte[] bytes = storage.read(key);
    // An absent or empty record returns false here, before any read, so the persister is left as
    // it was.
    if (bytes == null || bytes.length == 0)
      return false;
    try {
      persister.restore(new DataInputStream(new ByteArrayInputStream(bytes)));
      return true;
    } catch (IOException e) {
      Log.warn("cannot read " + key, e);
    } catch (CorruptDataException e) {
      Log.warn("cannot read " + key, e);
    }
    // Reached only after a failed restore, so state read partway is dropped before returning
    // false.
    persister.clear();
    return false;
  }

  public static void save(Storage storage, String key, StepPersister persister) {
    WriteTransaction transaction = storage.open(key);
    persister.write(transaction.getOutput());
    // The record is committed only after the whole value is written; an exception from write skips
    // the commit.
    transaction.commit();
  }

  public static int readInt(Storage storage, String key, int defaultValue) {
    Object value = read(storage, key);
    // The stored type must match exactly: after writeLong(s, "k", 5), readInt(s, "k", -1) returns
    // -1.
    return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
  }

  public static long readLong(Storage storage, String key, long defaultValue) {
    Object value = read(storage, key);
    return value instanceof Long ? ((Long) value).longValue() : defaultValue;
  }

  public static String readString(Storage storage, String key, String defaultValue) {
    Object value = read(storage, key);
    return value instanceof String ? (String) value : defaultValue;
  }

  public static void writeInt(Storage storage, String key, int value) {
    save(storage, key, new ElementPersistable(Integer.valueOf(value)));
  }

  public static void writeLong(Storage storage, String key, long value) {
    save(storage, key, new ElementPersistable(Long.valueOf(value)));
  }

  public static void writeString(Storage storage, String key, String value) {
    save(storage, key, new ElementPersistable(value));
  }

  private static Object read(Storage storage, String key) {
    ElementPersistable persister = new ElementPersistable();
    return load(storage, key, persister) ? persister.getValue() : null;
  }
}
