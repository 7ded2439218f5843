/*
 * Checked exception type that adds no fields or constructors.
 */
package app.issue;

class ValidationException extends Exception {
}
