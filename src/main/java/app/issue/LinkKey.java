package app.issue;

public interface LinkKey {
}
