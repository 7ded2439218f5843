package app.issue;

public interface CellRenderer {
}
