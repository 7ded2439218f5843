package app.issue;

/**
 * A column source whose column can be sorted by its values.
 */
public interface SortableColumnSource {
}
