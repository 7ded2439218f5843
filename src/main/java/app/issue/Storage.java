package app.issue;

public interface Storage {
}
