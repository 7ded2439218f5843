package app.issue;

/**
 * A read of the local store, through which stored values are decoded and loaded into items.
 */
public interface LoadContext {
}
