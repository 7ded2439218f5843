package app.issue;

/**
 * A group of items, such as the items of one connection; groups are told apart by identity.
 */
public interface ItemGroup {
}
