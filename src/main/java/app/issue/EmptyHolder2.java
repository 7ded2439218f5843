/*
 * Declares an empty package-private class with no members.
 */
package app.issue;

class EmptyHolder2 {}
