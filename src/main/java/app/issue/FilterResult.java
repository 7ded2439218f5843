package app.issue;

public class FilterResult {
}
