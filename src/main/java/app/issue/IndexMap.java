/*
 * Assigns artifacts dense int indexes keyed by artifact id, in the order they are added: the first
 * gets 0, the next 1, and so on. Looking up an id that was never added returns -1.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

public class IndexMap {
  private final Map indexes = Collections15.hashMap();


  public boolean isEmpty() {
    return indexes.isEmpty();
  }


  public boolean containsKey(Artifact artifact) {
    return indexes.containsKey(artifact.getId());
  }


  public int indexOf(Artifact artifact) {
    return indexOfKey(artifact.getId());
  }


  public int indexOfKey(long key) {
    Integer i = (Integer) indexes.get(key);
    return i != null ? i.intValue() : -1;
  }


  public int add(Artifact artifact) {
    assert indexOf(artifact) == -1;
    // Nothing is ever removed, so the current size is the next free index.
    int n = indexes.size();
    indexes.put(artifact.getId(), n);
    return n;
  }


  public int size() {
    return indexes.size();
  }
}
