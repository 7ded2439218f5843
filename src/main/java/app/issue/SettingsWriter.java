/*
 * Writes an entry's type from the settings' type provider and stores the owner's context path
 * under the settings' provider id attribute.
 */
package app.issue;

class SettingsWriter implements Consumer {
    final IssueFieldContext settings;
    final IssuePrototypeContext owner;

    SettingsWriter(IssuePrototypeContext owner, IssueFieldContext settings) {
        this.owner = owner;
        this.settings = settings;
    }

    public void accept(ArtifactSink entry) {
        entry.set(IssueAttributes.TYPE, settings.typeProvider);
        entry.set(settings.providerId, owner.context.getPath());
    }
}
