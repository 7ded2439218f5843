/*
 * Turns an argument into an artifact value for one field binding, either by writing it into a
 * fresh editor and committing, or by building a query that matches the field key.
 */
package app.issue;

class FieldValueResolver implements ViewFactory2 {
  final Artifact queryContext;
  final FieldBinding fieldDescriptor;

  FieldValueResolver(FieldBinding fieldDescriptor, Artifact queryContext) {
    this.fieldDescriptor = fieldDescriptor;
    this.queryContext = queryContext;
  }

  @Override
  public ArtifactValue createBinding(Object arg, ContextHolder viewContext) {
    final ValueEditor editor = viewContext.createContext();
    editor.setArtifact(queryContext, true);
    // Silent bindings apply the value and commit instead of producing a matching query.
    if (fieldDescriptor.silent) {
      fieldDescriptor.apply(editor, arg);
      return editor.commit();
    }
    return editor.query().with(editor.conditions().matching(fieldDescriptor.key, arg, false)).build();
  }
}
