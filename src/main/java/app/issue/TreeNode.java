package app.issue;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Stand-in for a node of the host program's navigation tree, which is not rebuilt here: it keeps
 * its label, the data and attributes put on it, the items loading into it, and its contents by
 * position.
 */
public class TreeNode implements LoadingView {
  private final Map data = Collections15.hashMap();
  private final Map attributes = Collections15.hashMap();
  private final Set loading = Collections15.hashSet();
  private final SortedMap contents = new TreeMap();
  private String label;

  public TreeNode(String label) {
    this.label = label;
  }

  public synchronized void putData(TypedKey key, Object value) {
    if (value == null)
      data.remove(key);
    else
      data.put(key, value);
  }

  public synchronized Object getData(TypedKey key) {
    return data.get(key);
  }

  public synchronized void startLoading(FieldValue item) {
    loading.add(item);
  }

  public synchronized void stopLoading(FieldValue item) {
    loading.remove(item);
  }

  public synchronized Object getAttribute(TypedKey key) {
    return attributes.get(key);
  }

  public synchronized Object setAttribute(TypedKey key, Object value) {
    return value == null ? attributes.remove(key) : attributes.put(key, value);
  }

  public synchronized void setLabel(String label) {
    this.label = label;
  }

  public synchronized String getLabel() {
    return label;
  }

  /**
   * Puts the content at the position, replacing what was there; lower positions come first.
   */
  public synchronized void insert(Object content, double position) {
    contents.put(Double.valueOf(position), content);
  }

  public void show(Object content, double position) {
    insert(content, position);
  }

  public synchronized void clear() {
    contents.clear();
  }
}
