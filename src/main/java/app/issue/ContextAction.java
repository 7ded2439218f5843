package app.issue;

public abstract class ContextAction {
}
