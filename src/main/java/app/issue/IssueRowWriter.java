package app.issue;

/**
 * Writes one Cascade as a row through the owner's column writers; the id comes from the shared key
 * writer passed to the superclass.
 */
class IssueRowWriter extends ArtifactReader<Cascade> {
    final SelectTypeField owner;

    public IssueRowWriter(SelectTypeField owner, Artifact proto) {
        super(proto, owner.keyWriter);
        this.owner = owner;
    }

    @Override
    public Integer getKey(Cascade key) {
        return key.getId();
    }

    @Override
    public void initialize(ArtifactSink entry, Cascade model, IssueProvider store) {
        owner.keyWriter.write(entry, model.getId());
        owner.scopeWriter.write(entry, model.getScope());
        // The parent value is resolved against the store, with this reader passed along.
        owner.parent.write(entry, model.resolve(store, this));
        applyChanges(entry, model, store);
    }

    @Override
    public boolean applyChanges(ArtifactSink entry, Cascade model, IssueProvider store) {
        owner.labelWriter.write(entry, model.getLabel());
        Integer min = model.getMinValue();
        // The max is written only when a min exists, so a row never carries a max alone.
        if (min != null) {
            owner.minWriter.write(entry, min);
            owner.maxWriter.write(entry, model.getMaxValue());
        }
        // Always reports success.
        return true;
    }
}
