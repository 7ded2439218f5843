package app.issue;

public abstract class AbstractFilter {
}
