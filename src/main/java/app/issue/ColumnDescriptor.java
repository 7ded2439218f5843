package app.issue;

/**
 * A column of an issue table or tree: a column spec of a field, or a column set up with a
 * ColumnBuilder.
 */
public interface ColumnDescriptor {
}
