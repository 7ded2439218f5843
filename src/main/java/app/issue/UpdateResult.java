package app.issue;

public interface UpdateResult {
}
