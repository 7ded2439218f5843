package app.issue;

/**
 * The server answered a request with an HTTP status other than success, for example 404.
 */
public class HttpStatusException extends AuthException {
  private final int statusCode;
  private final String responseText;

  public HttpStatusException(int statusCode, String statusText, String url) {
    this(statusCode, statusText, url, null);
  }

  /**
   * The response text is the body the server sent with the status; empty when none.
   */
  public HttpStatusException(int statusCode, String statusText, String url, String responseText) {
    super("HTTP " + statusCode + " " + statusText + " (" + url + ")", "HTTP Error " + statusCode,
      "The server answered " + statusCode + " " + statusText + " for " + url);
    this.statusCode = statusCode;
    this.responseText = responseText == null ? "" : responseText;
  }

  public String getResponseText() {
    return responseText;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
