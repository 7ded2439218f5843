package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Sets up a table column property by property; build makes the column. Each setter returns the
 * builder, so calls can be chained. The column is also the field of the issue field set that
 * keeps the column's values, under the column's id and name.
 */
public class ColumnBuilder extends FilterOperatorBuilder {
  /**
   * The value shown for an issue that has none resolved.
   */
  public static final FieldValue2 MISSING = new ColumnValue(null, "Missing", SortKey.of(-3L), "_missing_", null);
  private final Map<String, Object> properties = Collections15.hashMap();

  public ColumnBuilder() {
    super(null, null);
  }

  public static ColumnBuilder create() {
    return new ColumnBuilder();
  }

  private ColumnBuilder set(String property, Object value) {
    properties.put(property, value);
    return this;
  }

  public ColumnBuilder setId(String id) {
    return set("id", id);
  }

  public ColumnBuilder setName(String name) {
    return set("name", name);
  }

  public ColumnBuilder setShortName(String shortName) {
    return set("shortName", shortName);
  }

  public ColumnBuilder setDescription(String description) {
    return set("description", description);
  }

  public ColumnBuilder setVisible(boolean visible) {
    return set("visible", Boolean.valueOf(visible));
  }

  public ColumnBuilder setWidth(Object width) {
    return set("width", width);
  }

  /**
   * A null name keeps the name set before.
   */
  public ColumnBuilder withWidth(String name, int chars) {
    if (name != null)
      setName(name);
    return set("width", Integer.valueOf(chars));
  }

  public ColumnBuilder setSizePolicy(Object sizePolicy) {
    return set("sizePolicy", sizePolicy);
  }

  public ColumnBuilder setAlignment(Object alignment) {
    return set("alignment", alignment);
  }

  public ColumnBuilder setStyle(Object style) {
    return set("style", style);
  }

  public ColumnBuilder setComparator(Comparator comparator) {
    return set("comparator", comparator);
  }

  /**
   * The order in which the column's values are listed.
   */
  public ColumnBuilder setOrder(Comparator order) {
    return set("order", order);
  }

  public ColumnBuilder setSortProvider(Object sortProvider) {
    return set("sortProvider", sortProvider);
  }

  public ColumnBuilder withSorter(Object sorter) {
    return set("sorter", sorter);
  }

  public ColumnBuilder withSortOrder(Object sortOrder) {
    return set("sortOrder", sortOrder);
  }

  public ColumnBuilder asSortable() {
    return set("sortable", Boolean.TRUE);
  }

  public ColumnBuilder setRenderer(Object renderer) {
    return set("renderer", renderer);
  }

  public ColumnBuilder setValueRenderer(Object renderer) {
    return set("valueRenderer", renderer);
  }

  public ColumnBuilder setTooltip(Object tooltip) {
    return set("tooltip", tooltip);
  }

  public ColumnBuilder setTooltipRenderer(Object renderer) {
    return set("tooltipRenderer", renderer);
  }

  public ColumnBuilder setConfigurer(Object configurer) {
    return set("configurer", configurer);
  }

  public ColumnBuilder withEmptyText(String emptyText) {
    return set("emptyText", emptyText);
  }

  public ColumnBuilder withEmptyText(Text emptyText) {
    return set("emptyText", emptyText);
  }

  public ColumnBuilder withFormat(Object format) {
    return set("format", format);
  }

  /**
   * The key that the column's values are found under.
   */
  public ColumnBuilder setKey(Artifact key) {
    return set("key", key);
  }

  /**
   * The column shows a list of items: the list under listKey.
   */
  public ListValueSetup setListValue(Artifact key, Artifact listKey) {
    ListValueSetup setup = new ListValueSetup(key, listKey);
    set("valueAccessor", setup);
    return setup;
  }

  /**
   * As setListValue(key, listKey), with at most limit items (null for all) from the source that
   * the filter accepts.
   */
  public ListValueSetup setListValue(Artifact key, Artifact listKey, ItemLimit limit, ItemSource source, ItemFilter filter) {
    ListValueSetup setup = setListValue(key, listKey);
    setup.setLimit(limit);
    setup.setSource(source);
    setup.setFilter(filter);
    return setup;
  }

  /**
   * As setListValue(key, listKey), each item found under itemKey in the source, with a subquery
   * that narrows the items; sorted if asked.
   */
  public ListValueSetup setListValue(Artifact key, Artifact listKey, Artifact itemKey, ItemSource source, SubqueryConfig subquery, boolean sorted) {
    ListValueSetup setup = setListValue(key, listKey);
    setup.setItemKey(itemKey);
    setup.setSource(source);
    setup.setSubquery(subquery);
    setup.setSorted(sorted);
    return setup;
  }

  public ColumnBuilder setValueKind(Object valueKind) {
    return set("valueKind", valueKind);
  }

  public ColumnBuilder setConvertor(Object convertor) {
    return set("convertor", convertor);
  }

  public ColumnBuilder setSource(FieldSetSource source) {
    return set("source", source);
  }

  public ColumnBuilder setValueGetter(Object valueGetter) {
    return set("valueAccessor", valueGetter);
  }

  /**
   * The column shows the value under key, converted by convertor.
   */
  public ColumnBuilder setValue(Object key, Object convertor) {
    return set("valueAccessor", ComponentPair.of(key, convertor));
  }

  /**
   * What setValueGetter or setValue set last; null before either.
   */
  public Object getValueAccessor() {
    return properties.get("valueAccessor");
  }

  /**
   * The filter of the column's list of items; null for a column without a list or a filter.
   */
  public ItemFilter getFilter() {
    Object accessor = getValueAccessor();
    return accessor instanceof ListValueSetup ? ((ListValueSetup) accessor).getFilter() : null;
  }

  /**
   * The field that keeps the column's values, such as a list of linked items to count.
   */
  public FilterOperator getType() {
    return build();
  }

  public BuiltColumn build() {
    return new BuiltColumn(properties);
  }

  /**
   * A column as set up: its properties by name, fixed when it is built.
   */
  public static final class BuiltColumn extends FilterOperator implements ColumnDescriptor {
    private final Map<String, Object> properties;

    BuiltColumn(Map<String, Object> properties) {
      super((String) properties.get("id"), (String) properties.get("name"));
      this.properties = Collections.unmodifiableMap(Collections15.hashMap(properties));
    }

    public Object get(String property) {
      return properties.get(property);
    }

    public String toString() {
      return "column " + properties.get("id");
    }
  }
}
