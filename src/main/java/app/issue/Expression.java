package app.issue;

public interface Expression {
}
