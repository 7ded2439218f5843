package app.issue;

/**
 * Loads the values of a field column; the model's gateway resolves a loader to the values.
 */
public interface ValueLoader {
}
