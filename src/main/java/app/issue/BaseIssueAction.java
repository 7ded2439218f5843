package app.issue;

public abstract class BaseIssueAction {
}
