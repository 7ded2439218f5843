package app.issue;

public interface IssueValues2 {
}
