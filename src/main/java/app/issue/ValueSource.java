package app.issue;

public interface ValueSource {
}
