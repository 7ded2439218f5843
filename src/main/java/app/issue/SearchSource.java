package app.issue;

/**
 * How the values of a plain field are laid out or ordered where they are listed and searched,
 * such as a column alignment or a value order.
 */
public interface SearchSource {
}
