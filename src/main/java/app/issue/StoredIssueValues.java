package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * The values of one field read from the local store: the items whose source is the value type
 * and that match the search term. They are read on the first use and read again after each
 * commit that writes an item of the type, until the values are disposed.
 */
class StoredIssueValues implements IssueValues2, FieldContent, ClauseFactory {
  private final DetachComposite life;
  private final String name;
  private final String displayName;
  private final FieldType valueType;
  private final Artifact field;
  private final Expression searchTerm;
  private final ClauseFactory clauseFactory;
  /**
   * Makes the column values of the items when the value type does not; may be null.
   */
  private final FieldType3 renderer;
  private final RenderContext renderContext = new RenderContext();
  private List values;
  /**
   * The value that stands for no value, such as SecurityLevelField's None; a None of no item when
   * not set.
   */
  ColumnValue emptyValue;

  StoredIssueValues(DetachComposite life, String name, String displayName, FieldType valueType, Artifact field,
    Expression searchTerm, ClauseFactory clauseFactory)
  {
    this(life, name, displayName, valueType, field, searchTerm, clauseFactory, null);
  }

  StoredIssueValues(DetachComposite life, String name, String displayName, FieldType valueType, Artifact field,
    Expression searchTerm, ClauseFactory clauseFactory, FieldType3 renderer)
  {
    this.renderer = renderer;
    this.life = life;
    this.name = name;
    this.displayName = displayName;
    this.valueType = valueType;
    this.field = field;
    this.searchTerm = searchTerm;
    this.clauseFactory = clauseFactory;
  }

  /**
   * The model reads the values through a source that lasts as long as these values.
   */
  public FieldModel getModel() {
    final ValueSource source = new ValueSource(life, new ObservableHandle());
    return new FieldModel() {
      public ValueSource getSource() {
        return source;
      }
    };
  }

  public IssueValues2 getSource() {
    return this;
  }

  public ColumnValue getValue(Artifact item) {
    if (item == null)
      return null;
    ArtifactValue value = item.getFieldValue().getArtifactValue();
    if (value == null || !Util.equals(valueType, value.get(IssueAttributes.SOURCE)))
      return null;
    if (searchTerm != null && !searchTerm.matches(value))
      return null;
    return renderValue(item);
  }

  /**
   * Null for an item that is not complete yet, such as one only named by a downloaded issue.
   */
  private ColumnValue renderValue(Artifact item) {
    try {
      return render(item);
    } catch (InvalidItemException e) {
      Log.debug("not a value yet: " + e.getMessage());
      return null;
    }
  }

  private ColumnValue render(Artifact item) {
    if (renderer != null)
      return renderContext.render(item, renderer);
    if (valueType instanceof FieldType3)
      return renderContext.render(item, (FieldType3) valueType);
    String text = Util.NN((String) item.getFieldValue().getArtifactValue().get(IssueAttributes.NAME));
    return new ColumnValue(item, text, SortKey.of(text), String.valueOf(item.getId()), null);
  }

  public ColumnValue getEmptyValue() {
    return emptyValue != null ? emptyValue : new ColumnValue(null, "None", SortKey.of(-1L), "", null);
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * As an item source: the values are known by their name and belong to the field's item.
   */
  public String getId() {
    return name;
  }

  public Artifact getItem() {
    return field;
  }

  /**
   * The values of a field are not kept per project.
   */
  public ColumnValue getProject() {
    return null;
  }

  public FieldValue getFieldValue() {
    return field == null ? null : field.getFieldValue();
  }

  public Object getMetaKey() {
    return field;
  }

  public ClauseFactory getClauseFactory() {
    return clauseFactory != null ? clauseFactory : this;
  }

  /**
   * An exact match or the empty value is one fixed value; any other value stands with the values
   * under it.
   */
  public QueryClause createSingle(FilterOperator operator, ColumnValue value, Artifact attribute, boolean exactMatch,
    boolean isDefault)
  {
    if (exactMatch || isDefault)
      return new SingleValueClause(operator, value, attribute);
    return new ListFieldBase(operator, Collections.singletonList(value), attribute);
  }

  /**
   * The chosen values of the field, primary and secondary; all values when the selection does not
   * restrict the field.
   */
  public List select(IssueSelection selection) {
    Collection primary = selection == null ? null : selection.getPrimary(field);
    if (primary == null)
      return getValues();
    List result = Collections15.arrayList();
    addValues(result, primary);
    Collection secondary = selection.getSecondary(field);
    if (secondary != null)
      addValues(result, secondary);
    return result;
  }

  private void addValues(List result, Collection items) {
    for (Iterator it = items.iterator(); it.hasNext();) {
      Object item = it.next();
      ColumnValue value = item instanceof ColumnValue ? (ColumnValue) item : getValue((Artifact) item);
      if (value != null && !result.contains(value))
        result.add(value);
    }
  }

  /**
   * The values of the source's connection (each connection keeps items of its own), and those of
   * none; all values when there is no source.
   */
  public List selectAll(IssueSource source) {
    List result = Collections15.arrayList();
    for (Iterator it = getValues().iterator(); it.hasNext();) {
      ColumnValue value = (ColumnValue) it.next();
      Object context = value.getArtifact().getFieldValue().getArtifactValue().get(IssueAttributes.CONTEXT);
      if (source == null || context == null || FieldUtils.equal(context, source.getProjectKey()))
        result.add(value);
    }
    return result;
  }

  public List findVariants(String text, IssueSelection selection) {
    List result = Collections15.arrayList();
    for (Iterator it = select(selection).iterator(); it.hasNext();) {
      ColumnValue value = (ColumnValue) it.next();
      if (Util.equals(text, value.getName()) || Util.equals(text, value.getKey()))
        result.add(value);
    }
    return result;
  }

  public Subscription subscribe(final Lifespan lifespan, final IssueSelection selection) {
    ensureLoaded();
    return new Subscription() {
      public List getCurrent() {
        return select(selection);
      }

      public List subRange(int from, int to) {
        List current = getCurrent();
        return Collections15.arrayList(current.subList(Math.min(from, current.size()), Math.min(to, current.size())));
      }

      public Detach addListener(final RangeListenerBase listener) {
        DetachComposite detach = new DetachComposite();
        lifespan.add(detach);
        store().addListener(detach, new CommitCallback() {
          public void committed(IssueSession session) {
            if (writesValue(session))
              listener.onRangeChanged(0, getCurrent().size());
          }
        });
        return detach;
      }

      public void setState(ModelState state) {
        state.setItems(getCurrent());
      }
    };
  }

  public List lookup(FieldValue2 key, IssueTree tree) {
    ColumnValue own = getValue(key.getArtifact());
    List result = Collections15.arrayList();
    for (Iterator it = collect(tree).iterator(); it.hasNext();) {
      ColumnValue value = (ColumnValue) it.next();
      if (own != null ? own.equals(value) : Util.equals(key.getId(), value.getKey()) || Util.equals(key.getId(), value.getName()))
        result.add(value);
    }
    return result;
  }

  public List select(FieldValue2 selected, IssueTree tree) {
    return lookup(selected, tree);
  }

  public List collect(IssueTree tree) {
    List result = Collections15.arrayList();
    for (Iterator it = getValues().iterator(); it.hasNext();) {
      ColumnValue value = (ColumnValue) it.next();
      if (allows(tree, value))
        result.add(value);
    }
    return result;
  }

  public List readValues(IssueTree tree) {
    return collect(tree);
  }

  public FieldValues createValues(IssueSource source, IssueTree tree) {
    FieldValues result = new FieldValues();
    result.put(VALUES_KEY, collect(tree));
    result.freeze();
    return result;
  }

  public List collect(List names, Lifespan life) {
    List result = Collections15.arrayList();
    for (Iterator it = getValues().iterator(); it.hasNext();) {
      ColumnValue value = (ColumnValue) it.next();
      if (names.contains(value.getName()) || names.contains(value.getKey()))
        result.add(value);
    }
    return result;
  }

  public ValueList watchValues(Lifespan life, IssueTree tree) {
    return watch(life, tree, false);
  }

  public ValueList watchTopLevelValues(Lifespan life, IssueTree tree) {
    return watch(life, tree, true);
  }

  private ValueList watch(Lifespan life, final IssueTree tree, final boolean topLevel) {
    final ValueList list = new ValueList();
    list.setValues(collect(tree, topLevel));
    store().addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        if (writesValue(session))
          list.setValues(collect(tree, topLevel));
      }
    });
    return list;
  }

  private List collect(IssueTree tree, boolean topLevel) {
    List result = collect(tree);
    if (topLevel) {
      for (Iterator it = result.iterator(); it.hasNext();) {
        ArtifactValue item = itemOf((ColumnValue) it.next());
        if (item != null && item.get(IssueAttributes.PARENT) != null)
          it.remove();
      }
    }
    return result;
  }

  /**
   * A value passes a condition of the tree when it has no value of the condition's attribute, or
   * when its value has the condition's value, or has it not with include false; it must also
   * match the tree's constraints. A value that stands for several items, such as a security level
   * for the projects whose pages offer it, has those items, when it has any, as its value.
   */
  static boolean allows(IssueTree tree, ColumnValue value) {
    ArtifactValue item = itemOf(value);
    if (item == null)
      return true;
    if (!tree.matches(item))
      return false;
    for (Iterator it = tree.getTerms().iterator(); it.hasNext();) {
      Object[] term = (Object[]) it.next();
      Object stored = item.get(term[0]);
      Collection items = value instanceof MultiColumnValue ? ((MultiColumnValue) value).items : null;
      if (stored == null && items != null && !items.isEmpty())
        stored = items;
      if (stored == null)
        continue;
      boolean has = stored instanceof Collection ? ((Collection) stored).contains(term[1])
        : stored instanceof Object[] ? Collections15.arrayList((Object[]) stored).contains(term[1])
        : Util.equals(stored, term[1]);
      if (has != ((Boolean) term[2]).booleanValue())
        return false;
    }
    return true;
  }

  private static ArtifactValue itemOf(ColumnValue value) {
    Artifact artifact = value.getArtifact();
    return artifact == null ? null : artifact.getFieldValue().getArtifactValue();
  }

  public void ensureLoaded() {
    getValues();
  }

  public void dispose() {
    life.detach();
  }

  private synchronized List getValues() {
    if (values == null) {
      values = read();
      store().addListener(life, new CommitCallback() {
        public void committed(IssueSession session) {
          if (writesValue(session)) {
            List reloaded = read();
            synchronized (StoredIssueValues.this) {
              values = reloaded;
            }
          }
        }
      });
    }
    return values;
  }

  private boolean writesValue(IssueSession session) {
    for (Iterator it = session.getItems().iterator(); it.hasNext();) {
      ArtifactValue value = ((Artifact) it.next()).getFieldValue().getArtifactValue();
      if (value != null && Util.equals(valueType, value.get(IssueAttributes.SOURCE)))
        return true;
    }
    return false;
  }

  private List read() {
    LocalStore store = store();
    Query query = store.getQuery().filter(store.getCommandFactory().equalTo(IssueAttributes.SOURCE, valueType, true));
    if (searchTerm != null)
      query = query.filter(searchTerm);
    List result = Collections15.arrayList();
    for (Iterator it = query.toList().iterator(); it.hasNext();) {
      ColumnValue value = renderValue((Artifact) it.next());
      if (value != null)
        result.add(value);
    }
    return Collections.unmodifiableList(result);
  }

  private LocalStore store() {
    return ((StoreItem) valueType.getFieldValue()).getStore();
  }

  public String toString() {
    return "IssueValues-" + name;
  }
}
