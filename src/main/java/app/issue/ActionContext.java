package app.issue;

public interface ActionContext {
}
