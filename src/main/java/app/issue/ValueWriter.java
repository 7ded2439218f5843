package app.issue;

public interface ValueWriter {
}
