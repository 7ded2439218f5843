/*
 * Adds or updates one configured field through the owner and keeps the owner's registration in
 * step with the result.
 */
package app.issue;

import org.almworks.util.Util;

class ArtifactUpdater implements ConfiguredFieldUpdater {
  final ChangeSet2 callback;
  final String comment;
  final String fallbackName;
  final CustomFieldManager owner;
  final String name;
  final FieldType2 type;

  ArtifactUpdater(CustomFieldManager owner, String name, FieldType2 type, String comment, String fallbackName, ChangeSet2 callback) {
    this.owner = owner;
    this.name = name;
    this.type = type;
    this.comment = comment;
    this.fallbackName = fallbackName;
    this.callback = callback;
  }

  /**
   * With no existing field, it adds one, using name as the fallback when fallbackName is null, and
   * registers the result. Otherwise it updates the field and, on success, replaces the old
   * registration with the new one.
   */
  public ConfiguredField createOrUpdate(ConfiguredField api) {
    ConfiguredField result;
    if (api == null) {
      result = owner.addField(name, type, comment, (String) Util.NN(fallbackName, name), callback);
      if (result != null)
        owner.registerField(result);
    } else {
      result = owner.updateField(api, type, comment, fallbackName, callback);
      if (result != null) {
        owner.unregisterField(api);
        owner.registerField(result);
      }
    }
    // When the owner returns null, the argument comes back unchanged; for example, a failed update
    // still gives back the old field.
    return result == null ? api : result;
  }

}
