/*
 * Service error for a response that cannot be understood; it prefixes the message with "html: ",
 * adds a title and user-facing text that repeats the details, and tags it with the COMPATIBILITY
 * upload error.
 */
package app.issue;

public class JiraCompatibilityException extends TypedServiceException {
	public JiraCompatibilityException(String message, Throwable cause) {
		super(
				"html: " + message, cause,
				"JIRA Compatibility Error",
				"JIRA Compatibility Error\n\n" +
						"JIRA Client is not able to understand the response from JIRA. " +
						"Please contact support team.\n\n" +
						"Details: " + message,
				UploadError.COMPATIBILITY);
	}

	public JiraCompatibilityException(String message) {
		this(message, null);
	}
}
