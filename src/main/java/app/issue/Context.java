package app.issue;

public interface Context {
}
