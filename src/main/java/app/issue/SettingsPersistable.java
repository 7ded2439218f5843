package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Iterator;
import java.util.Set;

/**
 * Persists a settings node with all the subsets below it: the count of its values, each key and
 * value, then the count of its subsets, each name and subset the same way. Through Persistence
 * the saved connections outlive a restart.
 */
class SettingsPersistable extends StepPersister<LinkSource> {
  private LinkSource node;

  protected void reset() {
    node = null;
  }

  protected void readState(DataInput in) {
    node = new LinkSource();
    readNode(in, node);
  }

  private static void readNode(DataInput in, LinkSource node) {
    int count = DataIo.readCompactInt(in);
    for (int i = 0; i < count; i++) {
      String key = StringIo.readString(in);
      node.setString(key, StringIo.readString(in));
    }
    count = DataIo.readCompactInt(in);
    for (int i = 0; i < count; i++)
      readNode(in, node.getSubset(StringIo.readString(in)));
  }

  protected void writeState(DataOutput out) {
    writeNode(out, node == null ? new LinkSource() : node);
  }

  private static void writeNode(DataOutput out, LinkSource node) {
    Set keys = node.getKeys();
    DataIo.writeCompactInt(out, keys.size());
    for (Iterator ii = keys.iterator(); ii.hasNext();) {
      String key = (String) ii.next();
      StringIo.writeString(out, key);
      StringIo.writeString(out, node.getString(key, ""));
    }
    Set names = node.getSubsetNames();
    DataIo.writeCompactInt(out, names.size());
    for (Iterator ii = names.iterator(); ii.hasNext();) {
      String name = (String) ii.next();
      StringIo.writeString(out, name);
      writeNode(out, node.getSubset(name));
    }
  }

  protected void setState(LinkSource state) {
    node = state;
  }

  protected Object snapshot() {
    return node;
  }
}
