package app.issue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The edit of one stored issue, as the forms and actions see it (the context they write to) and as
 * the edit appliers see it when it is committed. The handle reads the issue's stored attributes,
 * and its values under the fields of the field set, until the edit saves new ones; commit writes
 * the saved attributes into the issue's local version, where they wait for the upload, and then
 * runs the appliers registered on the handle.
 */
public class IssueEdit implements EditorHost, EditContext {
  private final Issue issue;
  private final SessionContext session = new SessionContext();
  private final Map changes = Collections15.linkedHashMap();
  // the fields that the appliers mark as changed
  private final List artifacts = Collections15.arrayList();
  private final ObservableHandle handle = new ObservableHandle() {
    public Object getValue(Object key) {
      synchronized (IssueEdit.this) {
        if (changes.containsKey(key))
          return changes.get(key);
      }
      if (key instanceof Artifact)
        return issue.getValue(key);
      Object value = super.getValue(key);
      return value != null ? value : issue.getSessionContext().get(key);
    }

    public void putValue(Object key, Object value) {
      // A value of a reference field goes under its attribute too, as the value's item.
      Object attribute = attributes.get(key);
      synchronized (IssueEdit.this) {
        if (key instanceof Artifact)
          changes.put(key, value);
        else if (attribute != null && value instanceof ColumnValue)
          changes.put(attribute, ((ColumnValue) value).getArtifact());
      }
      super.putValue(key, value);
    }
  };
  private final Map attributes;
  private IssueSession store;
  private ArtifactSink writer;

  public IssueEdit(Issue issue) {
    this.issue = issue;
    Connection connection = issue.getConnection();
    attributes = connection instanceof IssueSource ? IssueModel.attributes(((IssueSource) connection).getFieldContext())
      : Collections15.hashMap();
    handle.putValue(ConnectionHolder.KEY, new ConnectionHolder(issue.getConnection()));
  }

  public Issue getIssue() {
    return issue;
  }

  public ObservableHandle getHandle() {
    return handle;
  }

  public ItemSource getSource() {
    Connection connection = issue.getConnection();
    return connection instanceof ItemSource ? (ItemSource) connection : null;
  }

  public Connection getConnection() {
    return issue.getConnection();
  }

  public SessionContext getSession() {
    return session;
  }

  public SessionContext getValues() {
    return session;
  }

  public Object getValue(Object key) {
    return handle.getValue(key);
  }

  public synchronized void addArtifact(String field) {
    if (!artifacts.contains(field))
      artifacts.add(field);
  }

  public ArtifactSink getWriter() {
    return writer;
  }

  public IssueSession getStoreSession() {
    return store;
  }

  /**
   * The program's service under the key, or null.
   */
  public Object getService(Object key) {
    return ServiceLocator.find(key);
  }

  /**
   * Writes the edit into the issue's local version in the store: first the saved attribute values
   * (a null value removes the attribute), then, on top of them, what the appliers write.
   */
  public void commit(Factory factory) {
    Map values;
    synchronized (this) {
      values = new LinkedHashMap(changes);
      changes.clear();
    }
    IssueSession written = factory.openSession();
    ArtifactSink sink = written.getSink(issue.getItem(), Flags.LOCAL);
    for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      sink.set(e.getKey(), e.getValue());
    }
    written.commit();
    List appliers = handle.getAppliers();
    if (appliers.isEmpty())
      return;
    store = factory.openSession();
    writer = store.getSink(issue.getItem(), Flags.LOCAL);
    for (Iterator ii = appliers.iterator(); ii.hasNext();)
      ((EditApplier) ii.next()).apply(this);
    store.commit();
  }
}
