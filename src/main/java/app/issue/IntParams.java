package app.issue;

public interface IntParams {
}
