package app.issue;

public class CellState {
}
