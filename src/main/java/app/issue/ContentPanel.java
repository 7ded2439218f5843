package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The content that a content handler fills in, ordered by weight; equal weights keep the order in
 * which they came.
 */
public class ContentPanel {
  private final List contents = Collections15.arrayList();
  private final List weights = Collections15.arrayList();

  public void add(Object content, int weight) {
    int index = 0;
    while (index < weights.size() && ((Integer) weights.get(index)).intValue() <= weight)
      index++;
    contents.add(index, content);
    weights.add(index, Integer.valueOf(weight));
  }

  public void clear() {
    contents.clear();
    weights.clear();
  }

  public List getContents() {
    return Collections15.unmodifiableListCopy(contents);
  }
}
