package app.issue;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * The changes of an item's fields since its base version: those made locally and those received
 * from the server. A field changed on both sides to different values is in conflict.
 */
public class ConflictInfo {
  private final Map localChanges;
  private final Map remoteChanges;

  /**
   * Each map goes from the field's artifact to its new value; null counts as no changes.
   */
  public ConflictInfo(Map localChanges, Map remoteChanges) {
    this.localChanges = localChanges == null ? Collections15.hashMap() : localChanges;
    this.remoteChanges = remoteChanges == null ? Collections15.hashMap() : remoteChanges;
  }

  public boolean hasConflicts() {
    for (Iterator ii = localChanges.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      if (remoteChanges.containsKey(e.getKey()) && !Util.equals(e.getValue(), remoteChanges.get(e.getKey())))
        return true;
    }
    return false;
  }

  /**
   * The changes of one side: Flags.LOCAL or Flags.REMOTE.
   */
  public Map getFieldChanges(Flags side) {
    return side == Flags.REMOTE ? remoteChanges : localChanges;
  }
}
