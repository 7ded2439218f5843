package app.issue;

/**
 * The server answered a request with an HTTP status other than success, for example 404.
 */
public class HttpStatusException extends AuthException {
  private final int statusCode;

  public HttpStatusException(int statusCode, String statusText, String url) {
    super("HTTP " + statusCode + " " + statusText + " (" + url + ")", "HTTP Error " + statusCode,
      "The server answered " + statusCode + " " + statusText + " for " + url);
    this.statusCode = statusCode;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
