package app.issue;

/**
 * Finds the items of one type by their keys.
 */
public interface ItemFactory extends ViewFactory2 {
}
