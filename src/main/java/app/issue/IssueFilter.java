package app.issue;

public class IssueFilter {
}
