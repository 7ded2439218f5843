package app.issue;

public enum FieldType2 {
}
