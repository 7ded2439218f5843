/*
 * Each method passes the stream's IOException on as a CorruptDataException made by corrupt, so
 * callers see one failure type for every read and write.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes numbers of the stored state; a failing stream becomes a CorruptDataException.
 * A compact int takes 7 bits a byte, the high bit marking that more bytes follow; a flag is one
 * signed byte.
 */
public class DataIo {
  public static int readInt(DataInput in) {
    try {
      return in.readInt();
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  public static void writeInt(DataOutput out, int value) {
    try {
      out.writeInt(value);
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  public static long readLong(DataInput in) {
    try {
      return in.readLong();
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  public static void writeLong(DataOutput out, long value) {
    try {
      out.writeLong(value);
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  public static int readCompactInt(DataInput in) {
    try {
      int value = 0;
      // At most five bytes are read, at shifts 0, 7, 14, 21 and 28; a fifth byte with its high bit
      // still set fails. For example, the bytes 0xAC, 0x02 give 44 | (2 << 7) = 300.
      for (int shift = 0; shift < 35; shift += 7) {
        int b = in.readUnsignedByte();
        value |= (b & 0x7F) << shift;
        if ((b & 0x80) == 0)
          return value;
      }
      throw new CorruptDataException("compact int too long");
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  public static void writeCompactInt(DataOutput out, int value) {
    try {
      // The unsigned shift lets negative values end: -1 is written as four 0xFF bytes then 0x0F,
      // so any negative value takes five bytes.
      while ((value & ~0x7F) != 0) {
        out.writeByte((value & 0x7F) | 0x80);
        value >>>= 7;
      }
      out.writeByte(value);
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  /**
   * The byte is sign-extended, so a flag read back lies in -128..127; writeFlag keeps only the low
   * eight bits.
   */
  public static int readFlag(DataInput in) {
    try {
      return in.readByte();
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  public static void writeFlag(DataOutput out, int flag) {
    try {
      out.writeByte(flag);
    } catch (IOException e) {
      throw corrupt(e);
    }
  }

  static CorruptDataException corrupt(IOException e) {
    // The original IOException stays attached as the cause.
    CorruptDataException r = new CorruptDataException(e.getMessage());
    r.initCause(e);
    return r;
  }
}
