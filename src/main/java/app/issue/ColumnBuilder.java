package app.issue;

public class ColumnBuilder {
}
