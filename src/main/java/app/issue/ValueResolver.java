package app.issue;

public interface ValueResolver {
}
