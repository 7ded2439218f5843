package app.issue;

public interface EditContext {
}
