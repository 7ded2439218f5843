package app.issue;

/**
 * An item that a key was resolved to.
 */
public interface ResolvedItemKey extends Artifact {
}
