package app.issue;

/**
 * Wraps the display-name lookup as a LazyValue so buildTitle can run it through
 * BackgroundExecutor.
 */
class LazyNameLookup implements LazyValue {
  final WorklogEditorAction action;
  final Connection context;
  final FieldValue key;

  LazyNameLookup(WorklogEditorAction action, Connection context, FieldValue key) {
    this.action = action;
    this.context = context;
    this.key = key;
  }

  public String lookupName() {
    return context.getDisplayName(key.getArtifactValue());
  }

  public Object get() {
    return lookupName();
  }
}
