package app.issue;

public class FieldModel {
}
