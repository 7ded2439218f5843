package app.issue;

/**
 * Wraps the display-name lookup as a Computable so buildTitle can run it through
 * BackgroundExecutor.
 */
class LazyNameLookup implements Computable {
  final DeleteWorklogAction action;
  final Connection context;
  final FieldValue key;

  LazyNameLookup(DeleteWorklogAction action, Connection context, FieldValue key) {
    this.action = action;
    this.context = context;
    this.key = key;
  }

  public String lookupName() {
    return context.getDisplayName(key.getArtifactValue());
  }

  public Object getValue() {
    return lookupName();
  }
}
