package app.issue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Column definition whose config and ref both come from getBinding(). A subclass must supply a
 * binding before these are called.
 */
public abstract class ColumnSpec implements FieldSpec, ColumnDescriptor, LinkField {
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
     * The attribute the values are stored under (see getRef).
     */
    public Artifact getAttribute() {
        return getRef();
    }

    public Artifact getArtifact() {
        return getRef();
    }

    /**
     * The binding that the values are stored through (see getBinding).
     */
    public FieldBinding getFieldStorage() {
        return getBinding();
    }

    /**
     * The column's values as a watched value, as the model registry takes them.
     */
    public ValueModel getModel() {
        ValueModel model = ValueModel.create();
        model.setValue(getValues());
        return model;
    }

    @Override
    public Class getType() {
        return getBinding().getValueType();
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

    public abstract FieldType3 getFieldType();

    /**
     * The renderer of the field's values: its field type.
     */
    public FieldType3 getRenderer() {
        return getFieldType();
    }

    public abstract SortOrder getSortOrder();

    public abstract List getValues();

    public abstract Artifact getOwnerRef();

    /**
     * Stores the field's value read from the source issue into the artifact.
     */
    public abstract void apply(ArtifactSink artifact, IssueBuilder source, IssueProvider factory);

    /**
     * Writes the field's value among the changed values into the update request.
     */
    public abstract void writeTo(IssueRequestParams issueUpdate, Map fieldValues, ArtifactValue project);

    /**
     * True when the changes alter the field's value.
     */
    public abstract boolean matches(FieldValue topValue, Map changes);

    public abstract Collection getRequiredFieldKeys();
}
