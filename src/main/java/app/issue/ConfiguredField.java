/*
 * Binds one configured custom field to its artifact and hands reading, writing, editing and
 * rendering to a CustomFieldHandler. The constructor may build a table column from the given
 * builder, and it always builds a field descriptor whose handler, comparator and renderer all
 * point back to this field. activate creates a search value through the handler, getDescriptor
 * reads it, and deactivate disposes it, so calls must come in that order. resolveIssue turns a
 * value wrapper into a FieldValue by matching the wrapper's id against the activated descriptor's
 * variants, falling back to the handler when nothing matches.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Log;

public class ConfiguredField extends FieldBinding implements FieldHolder {
    public static final FieldSetSource defaultFactory = new FieldNameProvider();
    /**
     * Finds fields by their ids.
     */
    public static final FieldIndex INDEX = new FieldIndex();

    private final String name;
    private final String id;
    final CustomFieldHandler handler;
    /**
     * Raw type string taken from the attributes. Field-type tests on it decide whether a column, a
     * search value and an editor are made.
     */
    final String label;
    private final ColumnDescriptor sorter;
    private final CustomFieldAttributes context;
    /**
     * Holds the field descriptor built in the constructor and returned by getRenderer.
     */
    final FilterOperator renderer;
    /**
     * Set by activate. It stays null when the label passes isFilterable or when there is no field
     * config.
     */
    private FieldContent descriptor;
    /**
     * Set by activate. deactivate returns without doing anything while it is false.
     */
    private volatile boolean initialized;

    protected ConfiguredField(Artifact holder, Class dataClass, String id, String name, CustomFieldHandler handler, ColumnBuilder columnBuilder, CustomFieldAttributes context, String label, DisplayProperties properties) {
        super(holder, dataClass, true);
        this.name = name;
        this.id = id;
        this.handler = handler;
        this.context = context;
        this.label = label;
        // A column is built only when a builder is given and isSortable is false for the label;
        // otherwise the sorter is null, and getSorter and createLinker return null.
        if (columnBuilder != null && !JiraFieldTypes.isSortable(this.label)) {
            columnBuilder.setComparator(context.getComparator());
            columnBuilder.setValueGetter(new FieldValueProvider(this));
            this.sorter = columnBuilder.build();
        } else {
            this.sorter = null;
        }
        FieldDescriptorBuilder descriptorBuilder = FieldDescriptorBuilder.create();
        descriptorBuilder.setName(this.name);
        descriptorBuilder.setProperties(properties);
        descriptorBuilder.setId(this.id);
        descriptorBuilder.setWriter(this.handler.getValueWriter());
        descriptorBuilder.setHandler(new FieldHandler(this));
        descriptorBuilder.setComparator(new FieldComparator(this, this.id));
        descriptorBuilder.setRenderer(new FieldRenderer(this));
        this.renderer = descriptorBuilder.build();
    }

    public void activate() {
        // Must run exactly once before getDescriptor; a second call fails the assertion when
        // assertions are enabled.
        assert !initialized : this;
        descriptor = createDescriptor();
        initialized = true;
    }

    public void deactivate() {
        assert initialized : this;
        // With assertions disabled, calling deactivate before activate returns quietly.
        if (!initialized) {
            return;
        }
        FieldContent descriptor = this.descriptor;
        // Only IssueValues2 descriptors are disposed. The flag and the reference are left
        // unchanged.
        if (descriptor instanceof IssueValues2) {
            ((IssueValues2) descriptor).dispose();
        }
    }

    public String getLabel() {
        return label;
    }

    public CustomFieldHandler getHandler() {
        return handler;
    }

    public Artifact getArtifact() {
        return getKey2();
    }

    public void fillFrom(ArtifactSink sink, List values, IssueProvider modelMap) {
        // The handler folds the raw values into a single value using this field's config before it
        // is written to the sink.
        Object value = handler.collectValue(values, modelMap, getFieldConfig());
        setOrUnsetValue(sink, value);
    }

    public Object readValue(IssueFields2 fields) {
        return handler.getSortValue(fields, this);
    }

    /**
     * Reads the name, id and label from the artifact through the attributes context and sets up
     * the column before calling the constructor. The column id is the display name, not the field
     * id. columnBuilder must not be null here, although the constructor accepts null.
     */
    static ConfiguredField create(CustomFieldAttributes context, FieldValue artifact, Class dataClass,
                                  CustomFieldHandler handler, ColumnBuilder columnBuilder,
                                  DisplayProperties properties) {
        String name = (String) artifact.getArtifactValue().get(IssueAttributes.NAME, String.class);
        assert name != null : artifact;
        String id = context.getCustomFieldId(artifact);
        String label = context.getRawStringType(artifact);
        columnBuilder.setName(name);
        columnBuilder.setId(context.getDisplayName(artifact));
        columnBuilder.setVisible(true);
        return new ConfiguredField(artifact, dataClass, id, name, handler, columnBuilder, context, label, properties);
    }

    public static String readKey(ArtifactValue artifact) {
        return (String) artifact.get(IssueAttributes.KEY, String.class);
    }

    public ColumnDescriptor getSorter() {
        return sorter;
    }

    /**
     * Asserts that activate has run. getCachedDescriptor returns the same field without that
     * check.
     */
    public synchronized FieldContent getDescriptor() {
        assert initialized;
        return descriptor;
    }

    private FieldContent createDescriptor() {
        // Fields whose label passes isFilterable get no search value, and neither do fields
        // without a field config.
        if (JiraFieldTypes.isFilterable(label)) {
            return null;
        }
        FieldType fieldType = getFieldConfig();
        if (fieldType == null) {
            return null;
        }
        Artifact id1 = getKey2();
        String sourceName = this.context.getFolderName(id1);
        // The string passed is the folder name, then "#descriptor_", then the field id; for
        // example, folder "f" with id "10" gives "f#descriptor_10".
        return handler.createSearchValue(this.context, name, sourceName + "#descriptor_" + this.id, fieldType);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void applyDefaults(IssueStore store, FieldValues model, ChangeSet2 stateMap) {
        String fieldType = (String) model.get(JiraFieldTypes.ID_KEY);
        String defValue = (String) model.get(JiraFieldTypes.DEFAULT_VALUE);
        FieldType fieldConfig = getFieldConfig();
        // The model's default value is stored under its type first, then the handler sets the
        // initial value.
        context.storeValue(fieldConfig, fieldType, defValue, stateMap);
        handler.initValue(this, store, model, stateMap);
    }

    public CustomFieldAttributes getContext() {
        return context;
    }

    public IssueFieldContext getSettings() {
        return context.getFieldManager();
    }

    public FieldContent getCachedDescriptor() {
        return descriptor;
    }

    public void writeValue(IssueRequestParams request, Bindings source, ArtifactValue artifact) {
        handler.writeToDocument(request, source, this, artifact);
    }

    public FilterOperator getRenderer() {
        return renderer;
    }

    public JComponent createComponent(ValueSource autoFetchModelKey, Refreshable parentBounds, FieldSetSource descriptor,
                                      List refresher, List disposer) {
        // Fields whose label passes isSearchable get no editor component.
        if (JiraFieldTypes.isSearchable(getLabel())) {
            return null;
        }
        FieldContext context = new FieldContext(this, autoFetchModelKey, descriptor, parentBounds, refresher, disposer);
        return handler.createEditor(context);
    }

    public FieldValue resolveIssue(Object value, EditContext context) {
        if (value == null) {
            return null;
        }
        // Any value other than FieldValue2 is unexpected: it fails the assertion when assertions
        // are enabled, otherwise null is returned.
        if (!(value instanceof FieldValue2)) {
            assert false : value + " " + this;
            return null;
        }
        FieldValue2 wrapper = (FieldValue2) value;

        // already an issue?
        FieldValue artifact = wrapper.getFieldValue();
        if (artifact == null) {
            // no, it's a wrapper - need to resolve
            FieldContent content = getCachedDescriptor();
            // If activate produced no descriptor, or its source is not IssueValues2, an unresolved
            // wrapper gives null.
            if (content != null) {
                IssueValues2 descriptor = content.getSource();
                if (descriptor instanceof IssueValues2) {
                    IssueValues2 issueValues = (IssueValues2) descriptor;
                    // Variants are matched by the wrapper's id within the edit context's
                    // IssueSelection service.
                    List<ColumnValue> options = issueValues.findVariants(wrapper.getId(), (IssueSelection) context.getService(IssueSelection.class));
                    int count = options.size();
                    // No match falls back to the handler's edit target. Several matches log a
                    // warning, and the first match is used.
                    if (count == 0)
                        artifact = this.handler.getEditTarget(wrapper, context, this);
                    else {
                        if (count > 1)
                            Log.warn("cannot resolve " + wrapper + "; too many options: " + options + ", using first");
                        ColumnValue refValue = options.get(0);
                        artifact = refValue.getFieldValue();
                    }
                }
            }
        }
        return artifact;
    }

    public boolean isValid(FieldValue artifact, Bindings modelMap) {
        return handler.isShownFor(this, artifact, modelMap);
    }

    public HtmlFragment createEditor(ObservableHandle ic, RenderOptions tabInfo) {
        return handler.renderHtml(this, ic, tabInfo);
    }

    public boolean isVisible() {
        return handler.isReadOnly(this);
    }

    public IssueRenderer createLinker() {
        // Without a column there is no issue renderer.
        if (sorter == null) {
            return null;
        }
        return handler.getIssueRenderer(renderer, sorter, getKey2());
    }

    public void attach(IssueChange cf) {
        handler.writeChanges(cf, this);
    }

    @Override
    public String toString() {
        return super.toString() + "[" + id + " " + name + " " + handler.getClass() + "]";
    }
}
