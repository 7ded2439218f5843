package app.issue;

/**
 * The view that the header of an issue view hands to a new session.
 */
public interface ViewFactory3 extends ViewPanel {
}
