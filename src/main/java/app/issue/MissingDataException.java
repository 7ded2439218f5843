/*
 * Reports that work failed because required data is absent, tagged UploadError.MISSING_DATA. The
 * two-argument form names the missing key in every message and adds where it was sought only in
 * the log text. The no-argument form uses fixed texts and leaves getKey and getSource returning
 * null.
 */
package app.issue;

import org.almworks.util.TypedKey;

/**
 * Signals that failure occured because prerequisite data is missing.
 */
public class MissingDataException extends TypedServiceException {
  private final Object source;
  private final TypedKey key;

  public MissingDataException(Object source, TypedKey key) {
    super(key + " is missing in " + source, "Internal Error: " + key + " is missing", "Internal Error: " + key + " is missing", UploadError.MISSING_DATA);
    this.source = source;
    this.key = key;
  }

  public MissingDataException() {
    super("required data is missing", "Internal Error: Not Enough Data", "Internal Error: not enough data to perform operation", UploadError.MISSING_DATA);
    this.source = null;
    this.key = null;
  }

  public TypedKey getKey() {
    return key;
  }

  public Object getSource() {
    return source;
  }
}
