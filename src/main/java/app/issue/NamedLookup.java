/*
 * Contract for parsing a name into an object, failing with OperationException.
 */
package app.issue;

public interface NamedLookup {
    Object parse(String name) throws OperationException;
}
