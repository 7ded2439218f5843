package app.issue;

public interface ActionHandler {
}
