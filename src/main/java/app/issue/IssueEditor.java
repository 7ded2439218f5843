package app.issue;

public interface IssueEditor {
}
