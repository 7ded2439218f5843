/*
 * Class with no fields or methods; an instance holds no state.
 */
package app.issue;

class EmptyHolder {
}
