package app.issue;

/**
 * Base of the operations that copy or merge field values from one place to another.
 */
public abstract class CopyOperation {
}
