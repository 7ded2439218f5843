package app.issue;

/**
 * A way to narrow or group the items shown in a list, offered to the user by name.
 */
public interface ItemFilter {
}
