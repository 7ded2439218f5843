package app.issue;

public interface CommandFactory {
}
