package app.issue;

import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Collects the attributes of a downloaded issue into the issue's type info: each attribute's kind
 * under it in the values, and the editable attributes among the items. It writes nothing to the store, so its result is null.
 */
class IssueWriter implements AttributeCollector {
  static final String TEXT = "text";
  static final String MULTILINE_TEXT = "multilineText";
  static final String REFERENCE = "reference";
  static final String DATE = "date";
  static final String DURATION = "duration";
  static final String VALUE = "value";

  private final FieldValue issue;
  private final ContextHolder context;
  private final Set added = Collections15.hashSet();

  IssueWriter(FieldValue issue, ContextHolder context) {
    this.issue = issue;
    this.context = context;
  }

  public Artifact getArtifacts() {
    return issue;
  }

  /**
   * Whether the issue holds a value of the attribute.
   */
  public boolean contains(Object attribute) {
    ArtifactValue value = issue.getArtifactValue();
    return value != null && value.get(attribute) != null;
  }

  public synchronized boolean isAdded(Object attribute) {
    return added.contains(attribute);
  }

  public void add(Object... attributes) {
    put(VALUE, attributes);
  }

  public void addText(boolean multiline, Object... attributes) {
    put(multiline ? MULTILINE_TEXT : TEXT, attributes);
  }

  public void addReferences(Object... attributes) {
    put(REFERENCE, attributes);
  }

  public void addDate(Object attribute) {
    put(DATE, new Object[] {attribute});
  }

  public void addDuration(Object attribute) {
    put(DURATION, new Object[] {attribute});
  }

  /**
   * The editable attributes go to the items of the type info.
   */
  public void markEditable(Object... attributes) {
    ExportState info = issue.getTypeInfo();
    synchronized (info) {
      info.addItems(java.util.Arrays.asList(attributes));
    }
  }

  /**
   * The attribute whose value tells when the issue was last changed on the server.
   */
  public void setUpdatedAttribute(Object attribute) {
    ExportState info = issue.getTypeInfo();
    synchronized (info) {
      info.markUpdated();
    }
  }

  private synchronized void put(String kind, Object[] attributes) {
    ExportState info = issue.getTypeInfo();
    synchronized (info) {
      for (int i = 0; i < attributes.length; i++) {
        if (attributes[i] instanceof Artifact)
          info.putValue((Artifact) attributes[i], kind);
        added.add(attributes[i]);
      }
    }
  }

  /**
   * The commit that the writer made; it makes none.
   */
  public Wcn getResult() {
    return null;
  }
}
