package app.issue;

/**
 * Handed to a subscriber with each set of items, for the subscription that delivers them.
 */
public interface Callback {
}
