/*
 * Base behaviour for custom fields whose values are held as Artifact arrays, with the
 * field-specific parts supplied by subclasses through getSearchSpec, createSearchTerm, addValues,
 * toValues and isMultiValued. Editing goes through collectValue, which asks addValues to build the
 * array, and setValue, which resolves each collected object through the field before writing.
 * Request output goes through writeToDocument and toValues. Sorting renders each stored artifact
 * through the spec's field type. Search queries are built from the id strings of the chosen
 * artifacts, found through the spec's idStringColumn.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

abstract class AbstractCustomField implements CustomFieldHandler {
  /**
   * Shared by every instance: the static block builds it once with a ", " separator, and
   * getValueWriter returns it.
   */
  private static final ValueWriter separator;
  private final String name;
  private final boolean multiValue;

  public AbstractCustomField(String name, boolean multiValue) {
    this.name = name;
    this.multiValue = multiValue;
  }

  @Override
  public ValueWriter getValueWriter() {
    return separator;
  }

  @Override
  public ConfiguredField createHolder(FieldValue value, CustomFieldAttributes attrs, ChangeSet2 changes) {
    ColumnBuilder defaults = this.createDefaults();
    // Holders store Artifact[]; getSortValue casts the loaded value back to that array type.
    return ConfiguredField.create(attrs, value, Artifact[].class, this, defaults, DisplayProperties.DEFAULT);
  }

  protected ColumnBuilder createDefaults() {
    ColumnBuilder defaults = ColumnBuilder.create();
    // The default column is ten characters wide, sortable, and rendered with the shared separator
    // writer; subclasses may override createDefaults to change this.
    defaults.setWidth(ColumnWidths.chars(10));
    defaults.setValueRenderer(this.getValueWriter());
    defaults.asSortable();
    return defaults;
  }

  @Override
  public String toString() {
    return "CustomField-" + this.name;
  }

  @Override
  public FieldContent createSearchValue(CustomFieldAttributes attrs, String id, String s1, FieldType status) {
    ColumnKeys spec = this.getSearchSpec(attrs);
    FieldType fieldType = (FieldType) spec.getSourceArtifact();
    // The status passed in also serves as the field artifact, so the value mapping and the
    // formatted text both come from it.
    Artifact field = status;
    String text = this.formatValue(status, attrs, s1);
    return IssueValues2.create(status, id, id, text, fieldType, field, this.createSearchTerm(attrs, status), this.createMapping(field), id, null, this.getSeparatorOrNull(), this.multiValue, spec.getFieldType());
  }

  protected String formatValue(FieldType status, CustomFieldAttributes attrs, String s) {
    return IssueValues2.format(status);
  }

  protected LinkRelation createMapping(Artifact field) {
    return new ValueFilter(field);
  }

  protected ValueWriter getSeparatorOrNull() {
    // With null here, search values carry no separator unless a subclass overrides this method.
    return null;
  }

  @Override
  public IssueRenderer getIssueRenderer(FilterOperator operator, ColumnDescriptor scope, Artifact connection) {
    return null;
  }

  @Override
  public void writeChanges(IssueChange changes, ConfiguredField field) {
    changes.markChanged(new Artifact[] {field.getArtifact()});
  }

  @Override
  public FieldValue getEditTarget(FieldValue2 issue, EditContext change, ConfiguredField field) {
    return null;
  }

  public boolean equalLists(List list, List list1, ConfiguredField field) {
    // Null and empty lists count as equal (null against an empty list gives true); any other pair
    // is compared with Util.equals.
    return (list == null || list.isEmpty()) && (list1 == null || list1.isEmpty()) || Util.equals(list, list1);
  }

  public boolean isValidList(List list, ConfiguredField field) {
    if (list == null) {
      return false;
    } else if (list.isEmpty()) {
      return false;
    } else {
      // A non-empty list is valid when it has more than two entries, or when its first issue's
      // project is not the same as the spec's source artifact. For example, a one-item list in
      // that same project gives false.
      return list.size() > 2 || !FieldUtils.sameProject(((Issue) list.get(0)).getProject(), this.getSearchSpec(field.getContext()).getSourceArtifact());
    }
  }

  protected abstract ColumnKeys getSearchSpec(CustomFieldAttributes attrs);

  protected abstract Expression createSearchTerm(CustomFieldAttributes attrs, FieldType status);

  @Override
  public SearchOperators getStore(TypedKey key) {
    // Keys are compared by identity. Subset and single-reference keys get node factories bound to
    // this field; the only other expected key, anySubstringKey, gets null.
    if (key == SearchOperators.subsetKey) {
      return new CollectionNodeFactory(this);
    } else if (key == SearchOperators.singleRefKey) {
      return new SingleItemNodeFactory(this);
    } else {
      assert key == SearchOperators.anySubstringKey : key;

      return null;
    }
  }

  BaseMarker createSearchQuery(CustomFieldAttributes attrs, Artifact field, Collection collection) {
    ColumnKeys spec = this.getSearchSpec(attrs);
    int size = collection.size();
    // A single-valued field searches for exactly one value; for example, two selected values log a
    // warning and produce no query.
    if (!this.isMultiValued() && size != 1) {
      Log.warn("ALFT: cannot search for multiple values " + spec + " " + collection);
      return null;
    } else {
      List list = this.toSearchValues(collection, spec);
      // No query is built when any value lacked an id string (list is null) or when the collection
      // was empty.
      return list != null && !list.isEmpty() ? this.createQuery(attrs.getCustomFieldId(field), list) : null;
    }
  }

  private List toSearchValues(Collection collection, ColumnKeys spec) {
    List list = Collections15.arrayList(collection.size());
    Iterator iterator = collection.iterator();

    while (iterator.hasNext()) {
      Artifact value = (Artifact) iterator.next();
      // The id string is read from the spec's idStringColumn, keyed by the artifact value stored
      // inside each item.
      String s = (String) spec.getValue(ColumnKeys.idStringColumn, value.getFieldValue().getArtifactValue());
      if (s != null) {
        list.add(s);
      } else {
        Log.warn("ALFT: value is null " + spec);
        // One value without an id abandons the whole list, so no query is built from part of the
        // selection.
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
    Map map = FieldBuilder.createAttributeMap(s, ValueTypes.REFERENCES);
    map.put(IssueAttributes.KEY, this.getSearchSpec(context.customFieldAttributes).getSourceArtifact());
    return map;
  }

  @Override
  public List getSortValue(IssueFields2 fields, ConfiguredField field) {
    Artifact[] values = (Artifact[]) field.loadValue(fields.getItem());
    // A null or empty stored array gives null rather than an empty list.
    if (values != null && values.length != 0) {
      List list = Collections15.arrayList();
      this.fillValues(fields, values, list);
      // Values are ordered by FieldValue2.ORDER only when isGrouped returns true; otherwise they
      // keep the stored array order.
      if (this.isGrouped())
        Collections.sort(list, FieldValue2.ORDER);
      return list;
    }
    return null;
  }

  protected void fillValues(IssueFields2 fields, Artifact[] values, List list) {
    ColumnKeys spec = this.getSearchSpec(getFieldAttributes(fields));
    RenderContext renderContext = fields.getRenderContext();
    FieldType3 type = spec.getFieldType();

    for (Artifact value : values) {
      try {
        list.add(renderContext.render(value, type));
      } catch (ValueException e) {
        // A value that fails to render is logged and skipped, so the sort list can be shorter than
        // the stored array.
        Log.warn(e);
      }
    }

  }

  protected boolean isGrouped() {
    return false;
  }

  @Override
  public Object collectValue(List list, IssueProvider editor, FieldType status) {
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
      // Both an empty input and inputs from which addValues adds nothing give null instead of an
      // empty array.
      if (size1 == 0) {
        return null;
      } else {
        return list1.toArray(new Artifact[size1]);
      }
    }
  }

  protected abstract void addValues(CustomFieldAttributes attrs, FieldType status, CustomFieldValue value, IssueProvider editor, List list);

  @Override
  public void setValue(EditContext change, ConfiguredField field, Object o) {
    // Anything other than null or a Collection trips an assertion; with assertions off it is
    // logged and nothing is written.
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
            // Entries that cannot be resolved are dropped with a warning, and the remaining ones
            // are still written.
            Log.warn("cannot resolve value " + o1);
          }
        }

        field.setValue(change.getWriter(), list.toArray(new Artifact[list.size()]));
      } else {
        // Null or empty input clears the field by writing the empty array.
        field.setValue(change.getWriter(), FieldValue.EMPTY_ARRAY);
      }
    }

  }

  @Override
  public HtmlFragment renderHtml(ConfiguredField field, ObservableHandle handle, RenderOptions options) {
    return HtmlFragment.plain(AbstractCustomField2.renderText(field, handle));
  }

  @Override
  public void writeToDocument(IssueRequestParams params, Bindings bindings, ConfiguredField field, ArtifactValue issue) {
    List list = null;
    if (bindings != null) {
      FieldValue[] values = (FieldValue[]) bindings.get(FieldValue[].class);
      if (values != null) {
        list = this.toValues(values, field.getContext());
      }
    }

    // Without bindings or a FieldValue[] binding, the parameter is still sent, with an empty list.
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
    separator = Separators.create(FieldEditors.DEFAULT, ", ");
  }
}
