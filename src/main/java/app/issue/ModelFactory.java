package app.issue;

import java.util.Map;

/**
 * A single change is wrapped in a one-element array for a FieldProcessorChain. The map overload builds an
 * IssueArtifactHandler.
 */
public class ModelFactory implements ViewFactory {
  @Override
  public IssueValueProvider createView(LinkedFieldDescriptor fieldSchema, Artifact source, FieldChange change, ArtifactLookup index) {
    return new FieldProcessorChain(fieldSchema, new FieldChange[] {change}, source, index);
  }

  @Override
  public IssueValueProvider createView(LinkedFieldDescriptor fieldSchema, Artifact source, Map index, ArtifactLookup lookup) {
    return new IssueArtifactHandler(source, fieldSchema, index, lookup);
  }
}
