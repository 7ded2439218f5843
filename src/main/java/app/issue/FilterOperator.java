package app.issue;

public class FilterOperator {
}
