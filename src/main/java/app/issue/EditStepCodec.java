/*
 * Encodes lists of edit steps to bytes and back, and appends an edit to the step list stored on an
 * artifact. Each step class is registered in two static maps with a numeric code and a persister.
 * The byte form is a step count followed, for each step, by its code and the data its persister
 * writes. Persisters are shared and hold the current value between setValue or restore and clear,
 * so deserialize and serialize are synchronized. applyEdit loads the old bytes, and appendStep
 * decodes them, adds the edit and encodes the list again.
 */
package app.issue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Const;
import org.almworks.util.Log;

public class EditStepCodec {
  private static final int CODE_1 = 1;
  private static final int CODE_2 = 2;
  private static final int CODE_3 = 3;
  private static final int CODE_4 = 4;

  private static final Map persisterByCode = Collections15.hashMap();
  private static final Map persisterByClass = Collections15.hashMap();

  /**
   * Maps the class to its (code, persister) pair for writing and the code to the persister for
   * reading; the asserts catch a class or code registered twice.
   */
  private static void register(StepPersister persister, Class type, int code) {
    Object r = persisterByClass.put(type, Pair.create(Integer.valueOf(code), persister));
    assert r == null : r + " " + type;
    r = persisterByCode.put(code, persister);
    assert r == null : r + " " + code;
  }

  static {
    register(new SerializedCounter(), Counter.class, CODE_1);
    register(new HandleFactory(), EmptyDocument.class, CODE_2);
    register(new SavedFilterState(), FixedRemainingTime.class, CODE_3);
    register(new StringStateSnapshot(), NamedVersion.class, CODE_4);
  }

  public static synchronized List deserialize(byte[] serialized) {
    List list = Collections15.arrayList();
    // Null input gives an empty list; an IOException partway through, such as from truncated data,
    // ends the loop and returns the steps read so far.
    if (serialized == null)
      return list;
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
      DataInputStream dis = new DataInputStream(bais);
      int stepCount = DataIo.readInt(dis);
      for (int j = 0; j < stepCount; j++) {
        int stepType = DataIo.readInt(dis);
        StepPersister persister = (StepPersister) persisterByCode.get(stepType);
        // An unknown code stops decoding, because the length of that step's data cannot be known;
        // steps read before it are still returned.
        if (persister == null) {
          Log.warn(EditStepCodec.class + ": no persister for code " + stepType);
          assert false;
          return list;
        }
        persister.restore(dis);
        ModelHolder step = (ModelHolder) persister.getValue();
        // Clearing resets the shared persister before the next step reuses it.
        persister.clear();
        list.add(step);
      }
    } catch (IOException e) {
      // ignore, return all the successfully deserialized elements
    }
    return list;
  }

  public static synchronized byte[] serialize(Collection steps) {
    if (steps == null || steps.size() == 0)
      return Const.EMPTY_BYTES;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      DataIo.writeInt(dos, steps.size());
      for (Iterator i = steps.iterator(); i.hasNext();) {
        ModelHolder step = (ModelHolder) i.next();
        // Lookup uses the exact runtime class, so an instance of a subclass of a registered class
        // is not found; such a step is logged and skipped.
        Pair pair = (Pair) persisterByClass.get(step.getClass());
        if (pair == null) {
          Log.warn(EditStepCodec.class + ": step " + step.getClass() + " is not registered");
          assert false;
          continue;
        }
        Integer code = (Integer) pair.getFirst();
        StepPersister persister = (StepPersister) pair.getSecond();
        DataIo.writeInt(dos, code.intValue());
        persister.setValue(step);
        persister.write(dos);
        persister.clear();
      }
      dos.close();
      baos.close();
      return baos.toByteArray();
    } catch (IOException e) {
      Log.warn("cannot serialize edit data");
      assert false;
      return Const.EMPTY_BYTES;
    }
  }

  public static byte[] appendStep(byte[] serialized, ModelHolder step) {
    // A null step leaves the input unchanged, including a null input.
    if (step == null)
      return serialized;
    List steps = Collections15.arrayList(EditStepCodec.deserialize(serialized));
    steps.add(step);
    return EditStepCodec.serialize(steps);
  }

  public static void applyEdit(ArtifactSink artifact, FieldBinding binding, ModelHolder edit) {
    final byte[] oldValue = (byte[]) binding.loadValue((Artifact) artifact);
    byte[] newValue = appendStep(oldValue, edit);
    // appendStep returns null only when the edit is null and no bytes were stored, so in that case
    // the key is removed.
    if (newValue == null) {
      artifact.remove(binding.getKey2());
    } else {
      final Bindings unloader = binding.getFieldConfig().getCodec().decode(newValue);
      artifact.set(binding.getKey2(), unloader);
    }
  }
}
