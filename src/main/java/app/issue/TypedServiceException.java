/*
 * Service exception that carries an upload error type; the constructor that takes a cause inherits
 * the type from a typed cause when its own type is null or generic.
 */
package app.issue;

public class TypedServiceException extends AuthException {
  private final UploadError errorType;

  public TypedServiceException(String message, String shortMessage, String longMessage, UploadError errorType) {
    super(message, shortMessage, longMessage);
    this.errorType = errorType;
  }

  public TypedServiceException(String message, Throwable cause, String shortMessage, String longMessage, UploadError errorType)
  {
    super(message, cause, shortMessage, longMessage);
    // Example: type GENERIC_UPDATE with a cause typed ACCESS_DENIED stores ACCESS_DENIED. A
    // specific type passed here is never replaced, and a null cause type leaves the given type
    // unchanged.
    if (errorType == null || errorType == UploadError.GENERIC_UPDATE) {
      if (cause instanceof TypedServiceException) {
        UploadError causeType = ((TypedServiceException)cause).getErrorType();
        errorType = causeType != null ? causeType : errorType;
      }
    }
    this.errorType = errorType;
  }

  public UploadError getErrorType() {
    return errorType;
  }
}
