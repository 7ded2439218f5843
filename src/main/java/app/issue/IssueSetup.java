package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The keys that issues are ordered by, registered one after the other.
 */
class IssueSetup {
  private final List keys = Collections15.arrayList();

  public void register(TypedKey key) {
    keys.add(key);
  }

  /**
   * The keys in the order registered.
   */
  public List build() {
    return Collections15.arrayList(keys);
  }
}
