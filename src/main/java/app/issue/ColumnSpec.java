package app.issue;

import java.util.List;

/**
 * Column definition whose config and ref both come from getBinding(). A subclass must supply a
 * binding before these are called.
 */
public abstract class ColumnSpec implements FieldSpec, ColumnDescriptor {
    private final String key;
    private final String title;

    protected ColumnSpec(String key, String title) {
        this.key = key;
        this.title = title;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getLinkName() {
        return title;
    }

    @Override
    public FieldType getFieldConfig() {
        return getBinding().getFieldConfig();
    }

    public Artifact getRef() {
        return getBinding().getKey2();
    }

    /**
     * Applies nothing by default.
     */
    @Override
    public void applyTo(SyncState model, ArtifactSink descriptor, IssueSession pool) {
    }

    /**
     * No filter by default; subclasses override to restrict values.
     */
    public Expression getFilter() {
        return null;
    }

    public abstract FieldType3 getRenderer();

    public abstract ValueModel getModel();

    public abstract List getValues();

    public abstract Artifact getOwnerRef();
}
