package app.issue;

public interface Output {
}
