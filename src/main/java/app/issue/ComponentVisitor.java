package app.issue;

public interface ComponentVisitor<T> {
}
