package app.issue;

public interface Issue {
}
