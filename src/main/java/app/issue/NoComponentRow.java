/*
 * Entity provider for a project's "no component" choice. A singleton artifact made through the
 * field builder stands for no component. An excluded-value renderer labelled "None" serves as both
 * its field type and its sort order. It has no value list of its own and accepts every row after
 * completing it. The rendered value of its artifact is cached on first use.
 */
package app.issue;

import java.util.List;

public class NoComponentRow extends AbstractMappedEntityProvider {
    private static final String NONE_LABEL = "None";
    private final Artifact ref;
    private final ExcludedValueRenderer component;
    private final OptionItem noneValue = new OptionItem(NONE_LABEL);
    private ColumnValue cachedValue;

    private NoComponentRow(FieldBuilder fb, ProjectItem project, FieldBinding bindings, Artifact ref) {
        super(fb, project, bindings);
        this.ref = ref;
        this.component = new ExcludedValueRenderer(this, this.ref, NONE_LABEL, "_no_component_");
    }

    @Override
    public List getValues() {
        // Callers get null here, not an empty list.
        return null;
    }

    @Override
    public SortKey createFor(ArtifactValue value) {
        return SortKey.of(getNameField().get(value));
    }

    @Override
    public FieldType3 getFieldType() {
        return component;
    }

    @Override
    public Artifact getDefaultValue() {
        return ref;
    }

    public ColumnSpec createField(FieldBuilder builder, IssueField parent, String suffix, IssueField owner) {
        return createLinkedItem(parent, builder, suffix, ref, component, owner);
    }

    @Override
    public SortOrder getSortOrder() {
        return component;
    }

    @Override
    protected boolean accepts(ArtifactSink row) {
        // Completing the row is a side effect of every accept call.
        row.complete();
        return true;
    }

    /**
     * The singleton is created before the row, so the constructor can build the renderer around
     * it.
     */
    public static NoComponentRow create(ArtifactStore itemCache, NameNode itemTypes, String projectId, ProjectItem project, FieldBinding bindings) {
        FieldBuilder fb = FieldBuilder.create(itemCache, itemTypes, projectId);
        Artifact ref = fb.createSingleton("nocomponent");
        NoComponentRow row = new NoComponentRow(fb, project, bindings, ref);
        return row;
    }

    public ColumnValue getValue() {
        // Locking on the artifact makes concurrent first calls build the value once; later calls
        // return the same object.
        synchronized (ref) {
            if (cachedValue == null)
                cachedValue = component.createValue(ref.getFieldValue(), null);
            return cachedValue;
        }
    }

    public OptionItem getValueHolder() {
        return noneValue;
    }
}
