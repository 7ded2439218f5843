package app.issue;

public interface FieldEditor {
}
