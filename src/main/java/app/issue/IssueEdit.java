package app.issue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The edit of one stored issue, as the forms and actions see it (the context they write to) and as
 * the edit appliers see it when it is committed. The handle reads the issue's stored attributes,
 * and its values under the fields of the field set, until the edit saves new ones; commit writes
 * the saved attributes into the issue's local version, where they wait for the upload, and then
 * runs the appliers registered on the handle.
 */
public class IssueEdit implements EditorHost, EditContext, IssueFields2, FieldHolder {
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
        else if (key.equals(commentsKey))
          comments = (List) value;
        else if (key.equals(parentKey))
          parents = (List) value;
      }
      super.putValue(key, value);
    }
  };
  private final Map attributes;
  // the key of the comments list that the comment actions save, and the list that they saved
  private final Object commentsKey;
  private List comments;
  // the key of the parent list that the type and move forms save, and the list that they saved
  private final Object parentKey;
  private List parents;
  private final RenderContext renderContext = new RenderContext();
  private IssueSession store;
  private ArtifactSink writer;

  public IssueEdit(Issue issue) {
    this.issue = issue;
    Connection connection = issue.getConnection();
    IssueFieldContext context = connection instanceof IssueSource ? ((IssueSource) connection).getFieldContext() : null;
    attributes = context != null ? IssueModel.attributes(context) : Collections15.hashMap();
    commentsKey = context != null ? context.getFields().newComment.getKey() : null;
    parentKey = context != null ? context.getFieldSet().parent.getKey() : null;
    handle.putValue(ConnectionHolder.KEY, new ConnectionHolder(issue.getConnection()));
    handle.putValue(IssueFields2.KEY, this);
  }

  public Artifact getItem() {
    return issue.getItem();
  }

  public Context getContext() {
    return this;
  }

  public FieldHolder getHolder() {
    return this;
  }

  public RenderContext getViewContext() {
    return renderContext;
  }

  public RenderContext getRenderContext() {
    return renderContext;
  }

  /**
   * The service of the issue's connection under the role; null when it has none.
   */
  public Object get(TypedKey role) {
    Connection connection = issue.getConnection();
    return connection instanceof IssueSource ? ((IssueSource) connection).getConnection().getComponent(role) : null;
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
   * (a null value removes the attribute) and the comments, then, on top of them, what the
   * appliers write.
   */
  public void commit(Factory factory) {
    Map values;
    List edited;
    List parent;
    synchronized (this) {
      values = new LinkedHashMap(changes);
      changes.clear();
      edited = comments;
      comments = null;
      parent = parents;
      parents = null;
    }
    IssueSession written = factory.openSession();
    ArtifactSink sink = written.getSink(issue.getItem(), Flags.LOCAL);
    for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      sink.set(e.getKey(), e.getValue());
    }
    if (edited != null)
      writeComments(written, sink, edited);
    if (parent != null)
      writeParent(written, sink, parent);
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

  /**
   * Writes the parent list as the links field saves it: a new first parent becomes the issue's
   * sub-task link, in place of the old one.
   */
  private void writeParent(final IssueSession session, final ArtifactSink sink, final List list) {
    final IssueSource source = (IssueSource) issue.getConnection();
    final FilterOperator parent = source.getFieldContext().getFieldSet().parent;
    new IssueLinksField().saveLinks(new ChangeDescriptor() {
      public Object get(Object key) {
        return key == parent ? list : source.getConnection().getComponent(key);
      }

      public Artifact getIssue() {
        return issue.getItem();
      }

      public Connection getConnection() {
        return source;
      }

      public IssueSession getWriter() {
        return session;
      }

      public Notifier getNotifier() {
        return source.getConnection().getNotifier();
      }

      public ArtifactSink getSink() {
        return sink;
      }

      public Object fetchValue(TypedKey role) {
        return source.getConnection().fetchValue(role);
      }
    }, parent);
  }

  /**
   * Writes the comments list as the comments field converts it: each comment is kept as its stored
   * item while unchanged, and a new or edited one becomes a new item of the connection.
   */
  private void writeComments(final IssueSession session, final ArtifactSink sink, List list) {
    final IssueSource source = (IssueSource) issue.getConnection();
    IssueFieldContext context = source.getFieldContext();
    LinkField field = context.fieldBindings.comments;
    ValueContext target = new ValueContext() {
      public IssueSession getSession() {
        return session;
      }

      public Artifact getConnectionItem() {
        return source.getProjectKey();
      }

      public Connection getProvider() {
        return source;
      }

      // an issue edit has no tree of issues
      public IssueTree getTree() {
        return null;
      }

      public Object get(Object key) {
        return handle.getValue(key);
      }

      public ArtifactSink getIssueItem() {
        return sink;
      }
    };
    field.getFieldStorage().setValue(sink, new IssueArrayConverter2(context.comments, field).write(target, list));
  }
}
