package app.issue;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
  private static final Object NOT_STORED = new Object();
  private final Map changes = Collections15.linkedHashMap();
  // the fields that the appliers mark as changed
  private final List artifacts = Collections15.arrayList();
  // the keys put since the edit was made or last committed: a value put as null stays null
  private final Set edited = Collections15.hashSet();
  private final ObservableHandle handle = new ObservableHandle() {
    public Object getValue(Object key) {
      synchronized (IssueEdit.this) {
        if (changes.containsKey(key))
          return changes.get(key);
        if (edited.contains(key))
          return super.getValue(key);
      }
      if (key instanceof Artifact)
        return issue.getValue(key);
      Object value = super.getValue(key);
      return value != null ? value : issue.getSessionContext().get(key);
    }

    public void putValue(Object key, Object value) {
      // A value of a field that the store keeps goes under its attribute too, as the store keeps it.
      Object attribute = attributes.get(key);
      Object stored = attribute == null ? NOT_STORED : stored(value);
      synchronized (IssueEdit.this) {
        edited.add(key);
        if (key instanceof Artifact)
          changes.put(key, value);
        else if (attribute != null && stored != NOT_STORED)
          changes.put(attribute, stored);
        else if (key.equals(commentsKey))
          comments = (List) value;
        else if (key.equals(parentKey))
          parents = (List) value;
        else if (key.equals(worklogsKey))
          worklogs = (List) value;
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
  // the key of the work log that the work log actions save, and the list that they saved
  private final Object worklogsKey;
  private List worklogs;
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
    worklogsKey = context != null ? context.getFields().worklogs.getKey() : null;
    handle.putValue(ConnectionHolder.KEY, new ConnectionHolder(issue.getConnection()));
    handle.putValue(IssueFields2.KEY, this);
    edited.clear();
  }

  /**
   * The value as the store keeps it: a value of a list as its item, values of a list as their
   * items, a text as a text value; dates and numbers as they are.
   */
  private static Object stored(Object value) {
    if (value instanceof ColumnValue)
      return ((ColumnValue) value).getArtifact();
    if (value instanceof String)
      return new TextLinkValue((String) value);
    if (value instanceof Collection) {
      List items = Collections15.arrayList();
      for (Iterator ii = ((Collection) value).iterator(); ii.hasNext();) {
        Object item = ii.next();
        if (!(item instanceof ColumnValue) || ((ColumnValue) item).getArtifact() == null)
          return NOT_STORED;
        items.add(((ColumnValue) item).getArtifact().getFieldValue());
      }
      return items.toArray(new FieldValue[items.size()]);
    }
    return value == null || value instanceof Date || value instanceof Integer ? value : NOT_STORED;
  }

  /**
   * True while the edit holds values not yet committed.
   */
  public synchronized boolean isChanged() {
    return !edited.isEmpty();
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

  /**
   * The issue's values as its local edits leave them, with those put into the edit's session over
   * them.
   */
  public SessionContext getValues() {
    SessionContext values = IssueModel.load(issue.getFieldValue().getState(true), (IssueSource) issue.getConnection());
    values.putAll(session);
    return values;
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
   * (a null value removes the attribute), the comments and the newly attached files, then, on top
   * of them, the edited custom fields as their handlers write them and what the appliers write.
   */
  public void commit(Factory factory) {
    Map values;
    List edited;
    List parent;
    List logged;
    Set keys;
    // the values put under the edited keys, read while the edit still holds them (a null one too)
    Map put = Collections15.hashMap();
    synchronized (this) {
      values = new LinkedHashMap(changes);
      changes.clear();
      edited = comments;
      comments = null;
      parent = parents;
      parents = null;
      logged = worklogs;
      worklogs = null;
      for (Iterator ii = this.edited.iterator(); ii.hasNext();) {
        Object key = ii.next();
        put.put(key, handle.getValue(key));
      }
      keys = put.keySet();
      this.edited.clear();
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
    if (logged != null)
      writeWorklogs(written, sink, logged);
    writeAttachments(written, sink, keys);
    written.commit();
    List appliers = handle.getAppliers();
    List custom = Collections15.arrayList();
    Connection connection = issue.getConnection();
    if (connection instanceof IssueSource)
      for (Iterator ii = ((IssueSource) connection).getCacheContext().getFields().iterator(); ii.hasNext();) {
        ConfiguredField field = (ConfiguredField) ii.next();
        if (keys.contains(field.getRenderer().getKey()))
          custom.add(field);
      }
    if (appliers.isEmpty() && custom.isEmpty())
      return;
    store = factory.openSession();
    writer = store.getSink(issue.getItem(), Flags.LOCAL);
    for (Iterator ii = custom.iterator(); ii.hasNext();) {
      ConfiguredField field = (ConfiguredField) ii.next();
      field.getHandler().setValue(this, field, put.get(field.getRenderer().getKey()));
    }
    for (Iterator ii = appliers.iterator(); ii.hasNext();)
      ((EditApplier) ii.next()).apply(this);
    store.commit();
  }

  /**
   * Adds the files newly attached in the form (a list of files under the attachments field) or by
   * the attach actions (new attachments under newAttachments) to the issue's stored attachments, as
   * the attachments field converts them: each becomes a new attachment item to upload.
   */
  private void writeAttachments(final IssueSession session, ArtifactSink sink, Set keys) {
    if (!(issue.getConnection() instanceof IssueSource))
      return;
    final IssueSource source = (IssueSource) issue.getConnection();
    IssueFieldContext context = source.getFieldContext();
    IssueFieldSet fields = context.getFields();
    List files = Collections15.arrayList();
    List added = Collections15.arrayList();
    Collection listed = keys.contains(fields.attachments.getKey()) ? (Collection) fields.attachments.getValue(handle) : null;
    for (Iterator ii = listed == null ? Collections15.emptyIterator() : listed.iterator(); ii.hasNext();) {
      Object file = ii.next();
      if (file instanceof File)
        files.add(file);
    }
    Collection attached = keys.contains(fields.newAttachments.getKey()) ? (Collection) fields.newAttachments.getValue(handle) : null;
    for (Iterator ii = attached == null ? Collections15.emptyIterator() : attached.iterator(); ii.hasNext();) {
      Object attachment = ii.next();
      if (attachment instanceof Attachment2 && ((Attachment2) attachment).isNew())
        added.add(attachment);
    }
    ObservableHandle made = new ObservableHandle();
    made.putValue(IssueFields2.KEY, this);
    added.addAll(Attachment2.attachFiles(made, fields.attachments, files));
    if (added.isEmpty())
      return;
    LinkField field = context.fieldBindings.attachments;
    FieldValue[] stored = IssueModel.valuesOf(field.getFieldStorage().get(issue.getItem().getFieldValue().getArtifactValue()));
    List list = stored == null ? Collections15.arrayList() : Collections15.arrayList(context.attachments.toAttachments(stored));
    list.addAll(added);
    field.getFieldStorage().setValue(sink, new IssueArrayConverter(context.attachments, field.getFieldConfig()).write(target(session, sink), list));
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
  private void writeComments(IssueSession session, ArtifactSink sink, List list) {
    IssueFieldContext context = ((IssueSource) issue.getConnection()).getFieldContext();
    LinkField field = context.fieldBindings.comments;
    field.getFieldStorage().setValue(sink, new RevisionArrayConverter(context.comments, field).write(target(session, sink), list));
  }

  /**
   * Writes the work log as the work log field converts it: a new, edited or deleted entry becomes
   * a change of its item that waits in the issue's edit history for the upload, and the issue's
   * estimates are computed anew.
   */
  private void writeWorklogs(IssueSession session, ArtifactSink sink, List list) {
    IssueFieldContext context = ((IssueSource) issue.getConnection()).getFieldContext();
    FieldBinding field = context.fieldBindings.worklogsField;
    field.setValue(sink, new ValueArrayProvider(context.worklogSource, field.getFieldConfig()).write(target(session, sink), list));
  }

  /**
   * What the list fields' converters write new items of the issue with: the store session, the
   * issue's writer and its connection.
   */
  private ValueContext target(final IssueSession session, final ArtifactSink sink) {
    final IssueSource source = (IssueSource) issue.getConnection();
    return new ValueContext() {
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
  }
}
