package app.issue;

public interface TreeNodeKey {
}
