package app.issue;

import org.almworks.util.Util;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * Where a form or a panel reads the values it shows: the handle of the shown or edited issue,
 * for the time of a lifespan.
 */
public class ValueSource {
  public static final ValueSource EMPTY = new ValueSource(Lifespan.NEVER, new ObservableHandle());

  private final Lifespan lifespan;
  private final ObservableHandle handle;
  private final DetachComposite detaches = new DetachComposite();

  public ValueSource(Lifespan lifespan, ObservableHandle handle) {
    this.lifespan = lifespan;
    this.handle = handle;
    lifespan.add(detaches);
  }

  /**
   * The group that the edited items share is not needed to read their values.
   */
  public ValueSource(Lifespan lifespan, ObservableHandle handle, Object group) {
    this(lifespan, handle);
  }

  public Lifespan getLifespan() {
    return lifespan;
  }

  public ObservableHandle getHandle() {
    return handle;
  }

  /**
   * The value that the handle holds under the key.
   */
  public Object get(Object key) {
    return handle.getValue(key);
  }

  /**
   * The value of the field, kept in the handle under the field's key.
   */
  public Object get(FilterOperator field) {
    return field.getValue(handle);
  }

  /**
   * The listener is told of each change of the handle's values until the lifespan ends.
   */
  public void addListener(Refreshable listener) {
    handle.addListener(lifespan, listener);
  }

  /**
   * Same as addListener: the refreshable is told of each change of the values.
   */
  public void addRefreshable(Refreshable refreshable) {
    addListener(refreshable);
  }

  /**
   * Detached when the lifespan ends.
   */
  public DetachComposite getDetaches() {
    return detaches;
  }

  /**
   * What holds the issue kept in the handle under IssueFields2.KEY, such as its connection; null
   * when the handle keeps no issue.
   */
  public DataContainer getContainer() {
    IssueFields2 fields = (IssueFields2) IssueFields2.KEY.get(handle);
    ItemSource source = fields == null ? null : fields.getSource();
    return source instanceof DataContainer ? (DataContainer) source : null;
  }

  /**
   * The connection of the handle's issue; null when there is none.
   */
  public IssueSource getSource() {
    return (IssueSource) Util.castNullable(IssueSource.class, getContainer());
  }

  /**
   * The connection's own restriction on its issues; EMPTY without a connection.
   */
  /**
   * The issue type chosen for the issue, or null.
   */
  public Object getType() {
    IssueSource source = getSource();
    return source == null ? null : source.getFieldContext().getFieldSet().typeOperator.getValue(handle);
  }

  /**
   * The values that the issue's connection offers.
   */
  public IssueSelection getSelection() {
    IssueSource source = getSource();
    return source == null ? null : Queries.create(source);
  }

  public Expression getConstraint() {
    IssueSource source = getSource();
    if (source == null)
      return Expression.EMPTY;
    CommandFactory builder = ((Factory) source.getConnection().getComponent(Factory.ROLE)).getCommandFactory();
    return source.getHostContext().createConstraint(builder);
  }

  /**
   * Starts the updater: it reads the values now and again on each change until the lifespan ends.
   */
  public void startFetch(Refreshable updater) {
    addListener(updater);
    updater.refresh();
  }

  /**
   * The key of a cell that shows the value called name in this source.
   */
  public CellKey keyFor(String name) {
    return new CellKey(this, name, name);
  }

  /**
   * A cell's key: its source and value name, with the name it is shown under.
   */
  public static class CellKey {
    private final ValueSource source;
    private final String id;
    private final String name;

    CellKey(ValueSource source, String id, String name) {
      this.source = source;
      this.id = id;
      this.name = name;
    }

    public CellKey withName(String name) {
      return new CellKey(source, id, name);
    }

    public boolean equals(Object o) {
      if (!(o instanceof CellKey))
        return false;
      CellKey other = (CellKey) o;
      return source == other.source && Util.equals(id, other.id);
    }

    public int hashCode() {
      return id == null ? 0 : id.hashCode();
    }

    public String toString() {
      return name;
    }
  }
}
