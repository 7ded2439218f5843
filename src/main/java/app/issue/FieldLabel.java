package app.issue;

public class FieldLabel {
}
