/*
 * An unchecked exception type that adds no fields or constructors.
 */
package app.issue;

public class ConflictException extends RuntimeException {

}
