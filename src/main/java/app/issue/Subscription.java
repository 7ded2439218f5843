package app.issue;

public interface Subscription {
}
