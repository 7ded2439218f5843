/*
 * Declares an empty package-private class with no state or behavior.
 */
package app.issue;

class PlaceholderHolder {
}
