package app.issue;

public interface ComponentContainer {
}
