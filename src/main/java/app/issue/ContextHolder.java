package app.issue;

public class ContextHolder {
}
