package app.issue;

public class FieldSet {
}
