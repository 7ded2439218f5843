package app.issue;

public class FieldValues {
}
