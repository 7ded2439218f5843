/*
 * Declares a checked exception type with no members of its own.
 */
package app.issue;

class FilterException extends Exception {}
