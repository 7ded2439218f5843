package app.issue;

public interface SyncState {
}
