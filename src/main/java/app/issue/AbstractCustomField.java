package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Shared base for custom-field handlers. Values are held as Artifact arrays, and a single static
 * ", " separator is used by every instance.
 */
abstract class AbstractCustomField implements CustomFieldHandler {
  private static final Separator separator;
  private final String name;
  private final boolean multiValue;

  public AbstractCustomField(String name, boolean multiValue) {
    this.name = name;
    this.multiValue = multiValue;
  }

  @Override
  public Separator getValueWriter() {
    return separator;
  }

  @Override
  public ConfiguredField createHolder(FieldValue value, CustomFieldAttributes attrs, ChangeSet2 changes) {
    FieldDefaults defaults = this.createDefaults();
    return ConfiguredField.create(attrs, value, Artifact[].class, this, defaults, FieldOptions.DEFAULT);
  }

  /**
   * The defaults take size 10, this handler's separator and flags set to true. Subclasses that
   * override getValueWriter change the defaults' separator too.
   */
  protected FieldDefaults createDefaults() {
    FieldDefaults defaults = FieldDefaults.create();
    defaults.setSize(Dimensions.of(10));
    defaults.setSeparator(this.getValueWriter());
    defaults.setFlags(Flags.of(true));
    return defaults;
  }

  @Override
  public String toString() {
    return "CustomField-" + this.name;
  }

  @Override
  public FieldContent createSearchValue(CustomFieldAttributes attrs, String id, String s1, ValueContext status) {
    ColumnKeys spec = this.getSearchSpec(attrs);
    FieldType fieldType = spec.getType();
    Artifact field = spec.getField();
    String text = this.formatValue(status, attrs, s1);
    return IssueValues2.create(status, spec.getName(), id, text, fieldType, field, this.createSearchTerm(attrs, status), this.createMapping(field), spec.getLabel(), null, this.getSeparatorOrNull(), this.multiValue);
  }

  protected String formatValue(ValueContext status, CustomFieldAttributes attrs, String s) {
    return IssueValues2.format(status);
  }

  protected LinkRelation createMapping(Artifact field) {
    return new ValueFilter(field);
  }

  protected Separator getSeparatorOrNull() {
    return null;
  }

  @Override
  public IssueRenderer getIssueRenderer(FilterOperator operator, RenderScope scope, Artifact connection) {
    return null;
  }

  @Override
  public void writeChanges(ChangeSink changes, ConfiguredField field) {
    ChangeWriter.write(changes, field.getValueKey());
  }

  @Override
  public FieldValue getEditTarget(Issue issue, FieldChange change, ConfiguredField field) {
    return null;
  }

  /**
   * Null and empty lists count as equal to each other. Anything else is compared with Util.equals.
   */
  public boolean equalLists(List list, List list1, ConfiguredField field) {
    return (list == null || list.isEmpty()) && (list1 == null || list1.isEmpty()) || Util.equals(list, list1);
  }

  /**
   * Null or empty never counts as a value. Otherwise it is true when there are more than two
   * entries, or when the first entry's project differs from the search field.
   */
  public boolean isValidList(List list, ConfiguredField field) {
    if (list == null) {
      return false;
    } else if (list.isEmpty()) {
      return false;
    } else {
      return list.size() > 2 || !FieldUtils.sameProject(((Issue) list.get(0)).getProject(), this.getSearchSpec(field.getContext()).getField());
    }
  }

  protected abstract ColumnKeys getSearchSpec(CustomFieldAttributes attrs);

  protected abstract Expression createSearchTerm(CustomFieldAttributes attrs, ValueContext status);

  /**
   * Only the subset and single-reference keys get a factory. The any-substring key gets null, and
   * any other key fails the assertion when assertions are enabled.
   */
  @Override
  public SearchOperators getStore(TypedKey key) {
    if (key == SearchOperators.subsetKey) {
      return new CollectionNodeFactory(this);
    } else if (key == SearchOperators.singleRefKey) {
      return new SingleItemNodeFactory(this);
    } else {
      assert key == SearchOperators.anySubstringKey : key;

      return null;
    }
  }

  /**
   * A single-valued field searched with zero or several values logs a warning and gives no query.
   * An empty value list also gives null.
   */
  BaseMarker createSearchQuery(CustomFieldAttributes attrs, Artifact field, Collection collection) {
    ColumnKeys spec = this.getSearchSpec(attrs);
    int size = collection.size();
    if (!this.isMultiValued() && size != 1) {
      Log.warn("ALFT: cannot search for multiple values " + spec + " " + collection);
      return null;
    } else {
      List list = this.toSearchValues(collection, spec);
      return list != null && !list.isEmpty() ? this.createQuery(attrs.getCustomFieldId(field), list) : null;
    }
  }

  /**
   * All or nothing. One value with no search string discards the whole list and returns null.
   */
  private List toSearchValues(Collection collection, ColumnKeys spec) {
    List list = Collections15.arrayList(collection.size());
    Iterator iterator = collection.iterator();

    while (iterator.hasNext()) {
      Artifact value = (Artifact) iterator.next();
      String s = (String) spec.getValue(ColumnKeys.VALUE_KEY, value.getName().getKey());
      if (s != null) {
        list.add(s);
      } else {
        Log.warn("ALFT: value is null " + spec);
        return null;
      }
    }

    return list;
  }

  protected BaseMarker createQuery(String s, List list) {
    return FilterFactory.createMultiFieldFilter(s, list);
  }

  public abstract boolean isMultiValued();

  @Override
  public Map getValueMap(String s, IssueFieldContext context) {
    Map map = FieldBuilder.createAttributeMap(s, AttributeSets.CUSTOM_FIELD);
    map.put(IssueAttributes.KEY, this.getSearchSpec(context.attributes).getKeyName());
    return map;
  }

  @Override
  public List getSortValue(IssueFields2 fields, ConfiguredField field) {
    // Returns null for a missing or empty array, so there is no empty list to sort.
    Artifact[] values = (Artifact[]) field.readValue((Artifact) fields.getItem());
    if (values != null && values.length != 0) {
      List list = Collections15.arrayList();
      this.fillValues(fields, values, list);
      return this.isGrouped() ? Sorts.sort(fields, list) : list;
    }
    return null;
  }

  /**
   * A value that fails to render is logged and skipped, so the list can be shorter than the array.
   */
  protected void fillValues(IssueFields2 fields, Artifact[] values, List list) {
    ColumnKeys spec = this.getSearchSpec(getFieldAttributes(fields));
    RenderContext renderContext = fields.getRenderContext();
    FieldType type = spec.getType();

    for (Artifact value : values) {
      try {
        list.add(renderContext.render(value, type));
      } catch (ValueException e) {
        Log.warn(e);
      }
    }

  }

  protected boolean isGrouped() {
    return false;
  }

  /**
   * Returns null both for an empty input and when addValues contributed nothing. It never returns
   * an empty array.
   */
  @Override
  public Object collectValue(List list, EditorContext editor, ValueContext status) {
    int size = list.size();
    if (size == 0) {
      return null;
    } else {
      CustomFieldAttributes attrs = FieldEditors.attributesOf(editor);
      List list1 = Collections15.arrayList();

      for (int i = 0; i < size; ++i) {
        this.addValues(attrs, status, (CustomFieldValue) list.get(i), editor, list1);
      }

      int size1 = list1.size();
      if (size1 == 0) {
        return null;
      } else {
        return list1.toArray(new Artifact[size1]);
      }
    }
  }

  protected abstract void addValues(CustomFieldAttributes attrs, ValueContext status, CustomFieldValue value, EditorContext editor, List list);

  /**
   * Anything that is not a collection is rejected: assertion, then a warning, and the field is
   * left unchanged. Null or empty clears the field to NONE. Entries that cannot be resolved are
   * dropped with a warning.
   */
  @Override
  public void setValue(FieldChange change, ConfiguredField field, Object o) {
    if (o != null && !(o instanceof Collection)) {
      assert false : this + " " + o;
      Log.warn("bad data " + o + " for " + this);
    } else {
      Collection collection = (Collection) o;
      if (collection != null && !collection.isEmpty()) {
        List list = Collections15.arrayList();
        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
          Object o1 = iterator.next();
          FieldValue value = field.resolveIssue(o1, change);
          if (value != null) {
            list.add(value);
          } else {
            Log.warn("cannot resolve value " + o1);
          }
        }

        field.setValues(change.getKey(), list.toArray(new Artifact[list.size()]));
      } else {
        field.setValues(change.getKey(), FieldValue.EMPTY_ARRAY);
      }
    }

  }

  @Override
  public Renderable renderHtml(ConfiguredField field, ObservableHandle handle, RenderOptions options) {
    return new ComponentRenderer(field.getRenderer(), options);
  }

  /**
   * When there are no bindings or no value array, an empty list is still sent under the field id.
   */
  @Override
  public void writeToDocument(IssueRequestParams params, Bindings bindings, ConfiguredField field, ArtifactValue issue) {
    List list = null;
    if (bindings != null) {
      FieldValue[] values = (FieldValue[]) bindings.get(FieldValue[].class);
      if (values != null) {
        list = this.toValues(values, field.getContext());
      }
    }

    params.addParams(field.getId(), list == null ? Collections15.emptyList() : list);
  }

  @Override
  public boolean isShownFor(FieldBinding binding, FieldValue value, Bindings bindings) {
    return LinkedFieldDescriptor.isOrderChangedValue(binding, value, bindings);
  }

  protected abstract List toValues(FieldValue[] values, CustomFieldAttributes attrs);

  private static CustomFieldAttributes getFieldAttributes(IssueFields2 ctx) {
    return FieldEditors.contextOf(ctx).customFieldAttributes;
  }

  @Override
  public Renderer getDisplayValue(ConfiguredField field) {
    return Renderer.NONE;
  }

  @Override
  public boolean isReadOnly(ConfiguredField field) {
    return false;
  }

  @Override
  public boolean hasValue(Object o, ConfiguredField field) {
    return this.isValidList((List) o, field);
  }

  @Override
  public boolean valuesEqual(Object o, Object o1, ConfiguredField field) {
    return this.equalLists((List) o, (List) o1, field);
  }

  static {
    separator = Separators.create(FieldEditors.DEFAULT, Separators.of(", "));
  }
}
