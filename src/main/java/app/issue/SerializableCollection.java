package app.issue;

/**
 * A condition on the items of the local store that can be combined with others and kept.
 */
public interface SerializableCollection extends Expression {
}
