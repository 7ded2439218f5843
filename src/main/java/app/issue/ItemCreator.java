package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Writes one new item of a type to the local store: the values set here reach the store on
 * commit. The values set with replace tell the item: when an item of the type already has them
 * all, that item is the one meant, and no new one is written.
 */
public class ItemCreator {
  private final Factory store;
  private final Artifact type;
  private final IssueSession session;
  private final ArtifactSink sink;
  private final Map identity = Collections15.linkedHashMap();

  ItemCreator(Factory store, Artifact type) {
    this.store = store;
    this.type = type;
    session = store.openSession();
    sink = session.createSink();
    sink.set(IssueAttributes.SOURCE, type);
  }

  /**
   * Sets the value; with replace false a value already set stays.
   */
  public void setValue(Object attribute, Object value, boolean replace) {
    if (replace || !sink.contains(attribute))
      sink.set(attribute, value);
    if (replace)
      identity.put(attribute, value);
  }

  /**
   * Writes the item, or gives the item of the type that has the values already; null when the
   * store wrote nothing.
   */
  public ArtifactValue commit() {
    List existing = store.getQuery().filter(store.getCommandFactory().equalTo(IssueAttributes.SOURCE, type, true)).toList();
    for (Iterator it = existing.iterator(); it.hasNext();) {
      ArtifactValue value = ((Artifact) it.next()).getFieldValue().getArtifactValue();
      boolean same = value != null && !identity.isEmpty();
      for (Iterator iv = identity.entrySet().iterator(); same && iv.hasNext();) {
        Map.Entry e = (Map.Entry) iv.next();
        same = Util.equals(value.get(e.getKey()), e.getValue());
      }
      if (same)
        return value;
    }
    Artifact item = sink.build();
    session.commit();
    return session.getResult() == null ? null : item.getFieldValue().getArtifactValue();
  }
}
