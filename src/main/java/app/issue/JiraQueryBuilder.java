/*
 * Builds table column descriptors from column sources, each public method configuring a
 * ColumnBuilder for one kind of column. Most start from createWithDefaults, which takes the id and
 * name from the source, or from createFromAuth, which takes them from the source's field type.
 * createWithFields then binds the value and its convertor, and the public methods add the value
 * kind, comparator, renderer and size policy.
 */
package app.issue;

class JiraQueryBuilder extends ColumnFactory {
  private static final int DEFAULT_LIMIT = 8;
  private static final CellRenderer NO_OP_RENDERER = new IntegerValueHandler();
  private static final String EMPTY_STRING = "";

  final IssueFieldContext context;

  public JiraQueryBuilder(IssueFieldContext context) {
    this.context = context;
  }

  /**
   * Casts the sortable source to KeyedColumnSource; rows are compared by key values read through
   * this builder's value accessor.
   */
  public ColumnBuilder createSorted(SortableColumnSource f, ValueKind sort) {
    ColumnBuilder query = createWithFields((KeyedColumnSource) f);
    return query.setValueKind(sort).setComparator(new KeyColumnComparator(query.getValueAccessor()));
  }

  /**
   * A text column whose value comes from the source's key and convertor, with export convertor,
   * renderer and comparator.
   */
  public ColumnBuilder createForExport(ExportColumnSource sorter) {
    ColumnBuilder query = createWithDefaults((ColumnSource) sorter);
    query.setConvertor(ExportColumns.CONVERTOR);
    query.setValue(sorter.getKey(), sorter.getConvertor());
    query.setValueKind(ValueKind.TEXT);
    query.setComparator(new ExportColumnComparator(query.getValueAccessor()));
    query.setRenderer(ExportColumns.RENDERER);
    return query;
  }

  /**
   * The id is the field type's id as text and the name is its name; rows are compared by field
   * type, and tooltips use the key renderer.
   */
  public ColumnBuilder createForIssue(KeyedColumnSource f) {
    ColumnBuilder query = createFromAuth(f);
    FieldType key = f.getKey();
    query.setComparator(new FieldTypeComparator(key));
    query.setTooltipRenderer(Renderers.keyRenderer());
    query.setValueKind(ValueKind.KEY);
    query.setSizePolicy(SizePolicy.FLEXIBLE);
    return query;
  }

  public ColumnBuilder createWithFilter(KeyedColumnSource f, String filter) {
    return createWithFields(f).setValueKind(ValueKind.STRING).setName(filter);
  }

  /**
   * A column of a field of the issues, as createForIssue(KeyedColumnSource) makes it.
   */
  public ColumnBuilder createForIssue(FieldBinding field) {
    return createForIssue(new FieldColumnSource(field, context.fieldBindings.project));
  }

  /**
   * As createWithFilter, named after the field's values; without them, after the field.
   */
  public ColumnBuilder createWithFilter(KeyedColumnSource f, IssueValues2 values) {
    return createWithFilter(f, values == null ? f.getKey().getName() : values.getDisplayName());
  }

  public ColumnBuilder createPaged(ListColumnSource counter, int limit, ItemSource master, ItemFilter auth) {
    ColumnBuilder base = createBase(counter);
    base.setValueKind(ValueKind.LIST);
    // A limit of 0 gives no ItemLimit, so the list is not capped.
    ItemLimit l = limit == 0 ? null : new ItemLimit(limit);
    base.setListValue(counter.getKey(), counter.getListKey(), l, master, auth);
    base.setRenderer(Renderers.textRenderer(EMPTY_STRING));
    base.setSizePolicy(SizePolicy.FLEXIBLE);
    return base;
  }

  /**
   * Adds the standard width on top of the source's id and name.
   */
  private ColumnBuilder createBase(ColumnSource f) {
    ColumnBuilder base = createWithDefaults(f);
    base.setWidth(ColumnWidths.standard());
    return base;
  }

  /**
   * The id, name and key come from the caller rather than from a column source.
   */
  private ColumnBuilder createQuery(String r1, String r2, Artifact f) {
    ColumnBuilder query = ColumnBuilder.create();
    initColumn(query, f);
    query.setId(r1);
    query.setName(r2);
    query.setWidth(ColumnWidths.standard());
    return query;
  }

  private ColumnBuilder createFromAuth(KeyedColumnSource f) {
    FieldType key = f.getKey();
    return createQuery(String.valueOf(key.getId()), key.getName(), key);
  }

  private ColumnBuilder createWithDefaults(ColumnSource f) {
    ColumnBuilder query = ColumnBuilder.create();
    initColumn(query, f.getKey());
    query.setId(f.getId());
    query.setName(f.getName());
    return query;
  }

  /**
   * Unlike createPaged, the list has no limit or filter, and a SourceChangeHandler is attached to
   * the master source.
   */
  public ColumnBuilder createWithCallback(ListColumnSource counter, final ItemSource master) {
    ColumnBuilder base = createBase(counter);
    base.setValueKind(ValueKind.LIST);
    base.setRenderer(Renderers.textRenderer(EMPTY_STRING));
    ListValueSetup aux = base.setListValue(counter.getKey(), counter.getListKey());
    aux.setSource(master);
    aux.setSourceHandler(new SourceChangeHandler(this, master));
    base.setSizePolicy(SizePolicy.FLEXIBLE);
    return base;
  }

  /**
   * Builds the sub-column first and wraps its descriptor in a SubqueryConfig with the sub key and
   * the values. The list is narrow, rendered with ", " between items and compared as a list.
   */
  public ColumnBuilder createWithSubquery(ListColumnSource main, ItemSource master, ColumnBuilder auth, KeyHolder subKey, IssueValues2 hsh)
  {
    ColumnBuilder query = createWithDefaults(main);
    query.setWidth(ColumnWidths.narrow());
    query.setValueKind(ValueKind.LIST);
    ColumnDescriptor type = auth.build();
    Artifact key1 = subKey.getKey();
    SubqueryConfig cs = new SubqueryConfig(type, key1, hsh);
    query.setListValue(main.getKey(), main.getListKey(), main.getItemKey(), master, cs, true);
    query.setRenderer(Renderers.listRenderer(EMPTY_STRING, ", "));
    query.setSizePolicy(SizePolicy.FLEXIBLE);
    query.setComparator(new ListColumnComparator(query.getValueAccessor()));
    return query;
  }

  ColumnBuilder createWithFields(KeyedColumnSource auth) {
    ColumnBuilder query = createFromAuth(auth);
    query.setValue(auth.getKey(), auth.getConvertor());
    return query;
  }

  /**
   * A plain column whose values render through an IntegerValueHandler.
   */
  public ColumnBuilder createDefault(SortableColumnSource auth) {
    ColumnBuilder query = createWithFields((KeyedColumnSource) auth);
    query.setRenderer(NO_OP_RENDERER);
    query.setValueKind(ValueKind.PLAIN);
    query.setSizePolicy(SizePolicy.FLEXIBLE);
    return query;
  }

  /**
   * Adds a fixed-size, left-aligned column named DUMMY with id _DUMMY_ straight to the factory. It
   * is keyed by the source's owner key, with values from a DummyValueGetter that holds the source
   * and the holder.
   */
  public void runDummy(KeyedColumnSource authority, Object holder) {
    ColumnBuilder query = (ColumnBuilder) initColumn(ColumnBuilder.create(), authority.getOwnerKey());
    query.setName("DUMMY").setId("_DUMMY_").setValueGetter(new DummyValueGetter(this, authority.getOwnerKey(), authority, holder)).setSizePolicy(SizePolicy.FIXED).setAlignment(Alignment.LEFT);
    addColumn(query.build());
  }
}
