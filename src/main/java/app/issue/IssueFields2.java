package app.issue;

public interface IssueFields2 {
}
