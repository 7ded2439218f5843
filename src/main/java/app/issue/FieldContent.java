package app.issue;

public class FieldContent {
}
