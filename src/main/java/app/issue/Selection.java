package app.issue;

public interface Selection {
}
