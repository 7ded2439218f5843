package app.issue;

public interface Consumer {
}
