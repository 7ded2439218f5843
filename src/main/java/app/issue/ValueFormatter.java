package app.issue;

public interface ValueFormatter {
}
