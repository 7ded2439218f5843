/*
 * Settings are read and written by key. A value is written through an in-memory buffer that
 * reaches the disk only when it is committed. The child storages of a node share no state with it
 * but its folder path.
 */
package app.issue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.almworks.util.Failure;

/**
 * Settings kept in a folder: a child node is a subfolder and a value is a file, both named by
 * their URL-encoded names. A commit replaces the value's file at once.
 */
public class FileStorage implements Storage {
  /**
   * A value's file is named by its encoded key plus this suffix; for example, the key "a b" is
   * kept in "a+b.value".
   */
  private static final String VALUE_SUFFIX = ".value";

  private final File folder;

  public FileStorage(File folder) {
    this.folder = folder;
  }

  public Storage getChild(String name) {
    return new FileStorage(new File(folder, encode(name)));
  }

  /**
   * The bytes gather in memory; if commit is never called, nothing is written.
   */
  public WriteTransaction open(final String key) {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final DataOutputStream output = new DataOutputStream(bytes);
    return new WriteTransaction() {
      public DataOutput getOutput() {
        return output;
      }

      public void commit() {
        write(key, bytes.toByteArray());
      }
    };
  }

  /**
   * Null means the key has never been committed here; a failed read is thrown as a Failure.
   */
  public synchronized byte[] read(String key) {
    File file = fileOf(key);
    if (!file.isFile())
      return null;
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      throw new Failure(e);
    }
  }

  protected synchronized void write(String key, byte[] value) {
    File file = fileOf(key);
    try {
      // A child's folder is only made at its first write, so reading from a storage that has never
      // been written gives null.
      Files.createDirectories(folder.toPath());
      // The new bytes are written whole to a .tmp file beside the value's file before that file is
      // replaced.
      File temp = new File(folder, file.getName() + ".tmp");
      Files.write(temp.toPath(), value);
      Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new Failure(e);
    }
  }

  private File fileOf(String key) {
    return new File(folder, encode(key) + VALUE_SUFFIX);
  }

  private static String encode(String name) {
    return URLEncoder.encode(name, StandardCharsets.UTF_8);
  }

  public String toString() {
    return folder.getPath();
  }
}
