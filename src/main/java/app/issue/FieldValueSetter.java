/*
 * Builds an artifact value that identifies an item either by issue id or by field name, starting
 * from the context's source artifact. applyTo creates a fresh builder from the holder, sets one
 * key field and returns the built value.
 */
package app.issue;

public class FieldValueSetter {
  public final String fieldName;
  public final Integer issueId;
  final ProjectItem context;

  public FieldValueSetter(ProjectItem context, Integer issueId, String fieldName) {
    this.context = context;
    assert issueId != null || fieldName != null;
    this.issueId = issueId;
    this.fieldName = fieldName;
  }

  public FieldValueSetter(ProjectItem context, String fieldName) {
    this(context, null, fieldName);
    assert fieldName != null;
  }

  public ArtifactValue applyTo(ContextHolder holder) {
    ValueBuilder p = holder.createContext().newBuilder(context.getSourceArtifact(), true);
    // The id takes precedence when both are given; the name is used only when the id is null.
    if (issueId != null)
      context.getIdField().setValue(p, issueId);
    else
      context.key.setValue(p, fieldName);
    return p.build();
  }

}
