package app.issue;

public interface ValueRef {
}
