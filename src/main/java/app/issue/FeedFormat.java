/*
 * Names three feed formats: RSS, SOAP, and SOAP with comments.
 */
package app.issue;

public enum FeedFormat {
  RSS,
  SOAP,
  SOAP_WITH_COMMENTS;
}
