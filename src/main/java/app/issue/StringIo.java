package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes strings of the stored state: a null flag, then UTF text.
 */
public class StringIo {
  public static String readString(DataInput in) {
    try {
      return in.readBoolean() ? in.readUTF() : null;
    } catch (IOException e) {
      throw DataIo.corrupt(e);
    }
  }

  public static void writeString(DataOutput out, String value) {
    try {
      out.writeBoolean(value != null);
      if (value != null)
        out.writeUTF(value);
    } catch (IOException e) {
      throw DataIo.corrupt(e);
    }
  }
}
