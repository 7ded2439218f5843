/*
 * Writes a Cascade's values into an artifact entry through the field bindings of the owning
 * SelectTypeField, with the Cascade's id as the entry's key.
 */
package app.issue;

class IssueRowWriter extends ArtifactReader<Cascade> {
    final SelectTypeField owner;

    public IssueRowWriter(SelectTypeField owner, Artifact proto) {
        super(proto, owner.idField);
        this.owner = owner;
    }

    @Override
    public Integer getKey(Cascade key) {
        return key.getId();
    }

    @Override
    public void initialize(ArtifactSink entry, Cascade model, IssueProvider store) {
        owner.idField.setValue(entry, Integer.valueOf(model.getId()));
        owner.attributeField.setValue(entry, model.getScope());
        owner.parent.setOrUnsetValue(entry, model.resolve(store, this));
        applyChanges(entry, model, store);
    }

    @Override
    public boolean applyChanges(ArtifactSink entry, Cascade model, IssueProvider store) {
        owner.nameField.setOrUnsetValue(entry, model.getLabel());
        Integer min = model.getMinValue();
        // Both order fields are left as they were when the Cascade has no minimum value.
        if (min != null) {
            owner.orderField.setValue(entry, min);
            owner.parentOrderField.setOrUnsetValue(entry, model.getMaxValue());
        }
        return true;
    }
}
