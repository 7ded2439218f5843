package app.issue;

public interface IssueData {
}
