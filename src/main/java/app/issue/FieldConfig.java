package app.issue;

public class FieldConfig {
}
