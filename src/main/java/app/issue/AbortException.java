/*
 * A checked exception that carries no message or state of its own.
 */
package app.issue;

class AbortException extends Exception {
}
