/*
 * Builds an issue value provider for a linked field, either from a FieldChange or from a map of
 * fields; DEFAULT is a ModelFactory.
 */
package app.issue;

import java.util.Map;

public interface ViewFactory {
  public static final ViewFactory DEFAULT = new ModelFactory();

  IssueValueProvider createView(LinkedFieldDescriptor fieldDescriptor, Artifact field, FieldChange change,
    ArtifactLookup artifacts);

  IssueValueProvider createView(LinkedFieldDescriptor fieldDescriptor, Artifact field, Map fields, ArtifactLookup artifacts);
}
