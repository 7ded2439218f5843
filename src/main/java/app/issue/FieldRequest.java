package app.issue;

/**
 * What the field context of a connection asks of the issues: the item type they are of.
 */
public class FieldRequest {
  public final Artifact fields;

  public FieldRequest(Artifact fields) {
    this.fields = fields;
  }
}
