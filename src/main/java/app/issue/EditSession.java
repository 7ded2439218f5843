package app.issue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * An edit of one issue. Its fields load from and save to the session's handle, which reads the
 * issue's stored values until a field saves a new one; commit writes the saved values to the
 * local store in one write session.
 */
public class EditSession {
  private final Issue issue;
  private final Map changes = Collections15.linkedHashMap();
  private final ObservableHandle handle = new ObservableHandle() {
    public Object getValue(Object key) {
      synchronized (EditSession.this) {
        if (changes.containsKey(key))
          return changes.get(key);
      }
      return issue.getValue(key);
    }

    public void putValue(Object key, Object value) {
      synchronized (EditSession.this) {
        changes.put(key, value);
      }
      super.putValue(key, value);
    }
  };

  private EditSession(Issue issue) {
    this.issue = issue;
  }

  public static EditSession open(Issue issue) {
    return new EditSession(issue);
  }

  public ObservableHandle getHandle() {
    return handle;
  }

  public Issue getIssue() {
    return issue;
  }

  public synchronized boolean hasChanges() {
    return !changes.isEmpty();
  }

  /**
   * Writes the saved values to the issue's item; a null value removes the attribute.
   */
  public void commit(Factory factory) {
    Map values;
    synchronized (this) {
      values = new LinkedHashMap(changes);
      changes.clear();
    }
    IssueSession session = factory.openSession();
    ArtifactSink sink = session.getSink(issue.getItem());
    for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      if (e.getValue() == null)
        sink.remove(e.getKey());
      else
        sink.set(e.getKey(), e.getValue());
    }
    session.commit();
  }
}
