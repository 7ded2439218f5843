/*
 * Declares an empty package-private class without fields or methods.
 */
package app.issue;

class ReservedHolder {
}
