package app.issue;

/**
 * The registry entry of an issue's comments, registered under the comments field's config.
 */
class CommentsEntry extends ResultEntry {
  CommentsEntry(String key, String name, FieldKey parent, Artifact ref) {
    super(key, name, parent, null);
  }
}
