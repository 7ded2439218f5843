package app.issue;

public class FieldDescriptor {
}
