package app.issue;

public interface ValueLoader {
}
