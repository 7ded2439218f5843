/*
 * Creates views bound to one FieldBinding: a change-based request yields a ProjectKeyResolver, and
 * a buffer-based one yields a ProjectFieldHandler that also gets the buffer and the field.
 */
package app.issue;

import java.util.Map;

class IssueViewFactory implements ViewFactory {
  private final FieldBinding binding;

  public IssueViewFactory(FieldBinding binding) {
    this.binding = binding;
  }

  @Override
  public IssueValueProvider createView(LinkedFieldDescriptor field, Artifact key, FieldChange change, ArtifactLookup lookup) {
    return new ProjectKeyResolver(key, binding);
  }

  @Override
  public IssueValueProvider createView(LinkedFieldDescriptor field, Artifact key, Map buffer, ArtifactLookup resolver) {
    return new ProjectFieldHandler(key, binding, buffer, field);
  }
}
