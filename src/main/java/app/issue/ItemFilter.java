package app.issue;

public interface ItemFilter {
}
