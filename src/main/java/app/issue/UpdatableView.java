package app.issue;

/**
 * A view that a binding brings up to date with the values it shows.
 */
public interface UpdatableView {
}
