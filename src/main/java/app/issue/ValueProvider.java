package app.issue;

public interface ValueProvider {
}
