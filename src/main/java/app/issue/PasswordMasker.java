/*
 * Masks the value of the first os_password= parameter in a string with ***.
 */
package app.issue;

public class PasswordMasker implements TextFilter {
  public static final PasswordMasker INSTANCE = new PasswordMasker();
  private static final String OS_PASSWORD_PARAM = "os_password=";

  public String mask(String s) {
    int index = s.indexOf(OS_PASSWORD_PARAM);
    if (index < 0) {
      return s;
    } else {
      int pos = index + OS_PASSWORD_PARAM.length();
      // Example: "a=1&os_password=pw&b=2" becomes "a=1&os_password=***&b=2"; with no later '&',
      // nothing after the mask is kept.
      int amp = s.indexOf('&', pos);
      StringBuffer result = new StringBuffer();
      result.append(s.substring(0, pos));
      result.append("***");
      if (amp >= 0) {
        result.append(s.substring(amp));
      }
      return result.toString();
    }
  }
}
