package app.issue;

public interface ItemKey {
}
