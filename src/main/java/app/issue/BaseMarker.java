/*
 * Declares an empty abstract class with no members of its own.
 */
package app.issue;

public abstract class BaseMarker {}
