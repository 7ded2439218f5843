/*
 * Empty package-private class with no members, state or behavior.
 */
package app.issue;

class PlaceholderSlotN {}
