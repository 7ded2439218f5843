/*
 * Exposes a link field editor's selection as a selection source; each call reads the editor's
 * current selection field and ignores the lifespan argument.
 */
package app.issue;

class ContextProvider extends SelectionSource {
  final LinkFieldEditor context;

  ContextProvider(LinkFieldEditor linkFieldEditor) {this.context = linkFieldEditor;}

  @Override
  public IssueSelection getSelection(ObservableHandle lifespan) {
    return context.selection;
  }
}
