package app.issue;

/**
 * The items of a list that an issue's handle holds under a field, as a watched model.
 */
public class ItemListModel extends ModelState {
}
