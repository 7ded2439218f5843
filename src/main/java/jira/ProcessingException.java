/*
 * Checked exception that adds no fields, messages or constructors of its own.
 */
package jira;

import app.issue.*;

public class ProcessingException extends Exception {
}
