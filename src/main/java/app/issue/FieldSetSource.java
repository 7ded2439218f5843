package app.issue;

public abstract class FieldSetSource {
}
