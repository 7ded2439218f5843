package app.issue;

public interface FieldType3 {
}
