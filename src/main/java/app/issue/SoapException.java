/*
 * Carries an UploadError reason alongside the user message and log text of its parent exception.
 * The first two constructors use the fixed problemTitle, with or without a cause. The third takes
 * the title as a parameter, which shadows the constant.
 */
package app.issue;

/**
 * Exception signaling a SOAP problem.
 */
public class SoapException extends AuthException {
  private final UploadError reason;
	private static final String problemTitle = "JIRA SOAP Problem";

	public SoapException(String userMessage, String logInfo, UploadError reason) {
		super(userMessage, problemTitle, logInfo);
    this.reason = reason;
	}

	public SoapException(String userMessage, Throwable cause, String logInfo, UploadError reason) {
		super(userMessage, cause, problemTitle, logInfo);
    this.reason = reason;
	}

	public SoapException(String userMessage, Throwable cause, String problemTitle, String logInfo, UploadError reason) {
		super(userMessage, cause, problemTitle, logInfo);
    this.reason = reason;
	}

  public UploadError getReason() {
    return reason;
  }
}
