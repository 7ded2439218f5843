package app.issue;

public class FieldType {
}
