package app.issue;

public interface FieldSpec {
}
