package app.issue;

import org.almworks.util.Util;

/**
 * A stored issue as the main window lists it and hands it to actions: its current version in the
 * local store and the connection it comes from.
 */
public class ListedIssue implements Issue {
  private final ArtifactValue value;
  private final IssueSource source;
  private SessionContext sessionContext;

  public ListedIssue(ArtifactValue value, IssueSource source) {
    this.value = value;
    this.source = source;
  }

  public Connection getConnection() {
    return source;
  }

  public DataContainer getContainer() {
    return source;
  }

  /**
   * The issue's values under the fields of its connection's field set, read from the store on the
   * first call.
   */
  public synchronized SessionContext getSessionContext() {
    if (sessionContext == null)
      sessionContext = IssueModel.load(value, source);
    return sessionContext;
  }

  public FieldValue getProject() {
    Object project = value.get(source.getConnection().getContainer().fieldBindings.projectField.getArtifact());
    return project instanceof Artifact ? ((Artifact) project).getFieldValue() : null;
  }

  /**
   * The issue's key; a new issue, which has none until the server gives it, by its summary.
   */
  public String getName() {
    String key = source.getSummary(value);
    return key != null ? key : source.getDescriptionText(value);
  }

  public Artifact getItem() {
    return value;
  }

  /**
   * A field of the field set, or ConnectionHolder.KEY, is read from the issue's values there; an
   * attribute from the store.
   */
  public <T> T getValue(Object attribute) {
    if (attribute instanceof FilterOperator)
      return (T) ((FilterOperator) attribute).getValue(getSessionContext());
    if (attribute == ConnectionHolder.KEY)
      return (T) getSessionContext().get(attribute);
    return (T) value.get(attribute);
  }

  public Object get(Object attribute) {
    return value.get(attribute);
  }

  public Object get(Object attribute, Class valueClass) {
    return value.get(attribute, valueClass);
  }

  public Bindings getBindings(Object attribute) {
    return value.getBindings(attribute);
  }

  public ArtifactValue getPrevious() {
    return value.getPrevious();
  }

  public long getNumber() {
    return value.getNumber();
  }

  public boolean isDeleted() {
    return value.isDeleted();
  }

  public boolean isNew() {
    return value.isNew();
  }

  public boolean isClosed() {
    return value.isClosed();
  }

  public long getId() {
    return value.getId();
  }

  public FieldValue getFieldValue() {
    return value.getFieldValue();
  }

  public ItemHistory getHistory() {
    return value.getHistory();
  }

  /**
   * The issue as the list shows it: by its name, a new issue with no summary as "<new>" (as the
   * problem line names it), so that its row is there to click.
   */
  public String toString() {
    String name = getName();
    return isNew() && Util.NN(name).length() == 0 ? "<new>" : name;
  }
}
