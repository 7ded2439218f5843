package app.issue;

public interface ItemSource {
}
