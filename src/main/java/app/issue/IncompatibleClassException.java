/*
 * Compatibility error for a value of an unexpected class. create builds one message naming the
 * value, the expected class and the actual class, and uses it as both title and reason.
 */
package app.issue;

public class IncompatibleClassException extends SoapException {
  public IncompatibleClassException(String problemTitle, String reason) {
    super(problemTitle, reason, UploadError.COMPATIBILITY);
  }

  public static IncompatibleClassException create(String valueName, Class expectedClass, Class gotClass) {
    String detailed = "incompatible class: " + valueName + " " + expectedClass.getName() + " " + gotClass.getName();
    return new IncompatibleClassException(detailed, detailed);
  }
}
