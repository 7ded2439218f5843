/*
 * Builds a parameter map through the owner from the name, handler, key name, field type, tag,
 * config and attributes. It writes the map into the configured field's artifact in a new session
 * and commits. The optional callback is notified before the resulting field value is stored in
 * results[0], so at that point the holder is still unfilled.
 */
package app.issue;

import java.util.Map;

class ArtifactSyncTask implements Task {
  final ConfiguredField options;
  final CustomFieldManager owner;
  final FieldValue[] results;
  final String tag;
  final CustomFieldHandler source;
  final CommitCallback listener;
  final FieldType2 option;
  final CustomFieldAttributes policy;
  final String name;
  final String location;

  ArtifactSyncTask(CustomFieldManager owner, String name, CustomFieldHandler source, String keyName, FieldType2 option, String tag, CustomFieldAttributes policy, ConfiguredField binding, CommitCallback callback, FieldValue[] holder) {
    this.owner = owner;
    this.name = name;
    this.source = source;
    // The keyName argument is kept under this field and passed to buildParams as the location.
    this.location = keyName;
    this.option = option;
    this.tag = tag;
    this.policy = policy;
    this.options = binding;
    this.listener = callback;
    this.results = holder;
  }

  public void execute() {
    IssuePrototypeContext config = owner.getConfig();
    Factory newFactory = owner.getFactory();
    Map params = owner.buildParams(name, source, location, option, tag, config, policy);
    IssueSession sink = newFactory.openSession();
    ArtifactSink created = sink.getSink(options.getArtifact());
    FieldBuilder.applyValues(params, created);
    sink.commit();
    if (listener != null) {
      listener.committed(sink);
    }
    results[0] = created.getFieldValue();
  }
}
