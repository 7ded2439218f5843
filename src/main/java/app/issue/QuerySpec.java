package app.issue;

/**
 * A field that queries search by, registered in the model registry under its ref.
 */
public interface QuerySpec extends FieldSpec {
  Artifact getRef();
}
