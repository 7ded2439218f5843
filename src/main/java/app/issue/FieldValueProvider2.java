/*
 * Resolves an artifact's field state through the field bindings in the owning filter's context;
 * the typed key goes only to the superclass.
 */
package app.issue;

import org.almworks.util.TypedKey;

class FieldValueProvider2 extends KeyedResolver {
  final ProjectScopedFilter owner;

  FieldValueProvider2(ProjectScopedFilter projectScopedFilter, TypedKey key) {
    super(key);
    this.owner = projectScopedFilter;
  }

  @Override
  public FieldState resolve(ArtifactValue artifact) {
    IssueFields fields = owner.context.fieldBindings;
    return fields.getValue(artifact);
  }
}
