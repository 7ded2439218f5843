/*
 * Empty class with no members or behavior of its own.
 */
package app.issue;

class Placeholder {
}
