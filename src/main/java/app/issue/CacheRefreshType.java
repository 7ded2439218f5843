package app.issue;

import java.util.Iterator;
import java.util.Map;

/**
 * Values of an item that one session writes to a version of the item: apply puts each of them
 * into the item's sink for that version, and the session's commit stores them as a new version,
 * which the store's listeners are told of.
 */
public class CacheRefreshType implements Task {
  private final IssueSession session;
  private final Artifact item;
  private final Flags version;
  private final ArtifactValue values;

  public CacheRefreshType(IssueSession session, Artifact item, Flags version, ArtifactValue values) {
    this.session = session;
    this.item = item;
    this.version = version;
    this.values = values;
  }

  public void apply() {
    ArtifactSink sink = session.getSink(item, version);
    for (Iterator it = FieldUtils.asMap(values).entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      // Removed first, so the value is written again even where it equals the stored one.
      sink.remove(e.getKey());
      sink.set(e.getKey(), e.getValue());
    }
  }

  public void perform() {
    apply();
  }

  public void execute() {
    apply();
  }
}
