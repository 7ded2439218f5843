package app.issue;

/**
 * Utility class providing method to mask login sensitive data in XML traffic capture
 */
public class SensitiveDataMasker implements TextFilter {
  /**
   * Instance of this class
   */
  public static final TextFilter INSTANCE = new SensitiveDataMasker();
  /**
   * XML tag giving the start of the login element
   */
  public static final String LOGIN_START_TAG = "<ns1:login ";
  /**
   * XML tag giving the end of the login element
   */
  public static final String LOGIN_END_TAG = "</ns1:login>";

  /**
   * XML tag giving the start of the element whose content is considered sensitive data
   */
  public static final String IN1_START_TAG = "<in1";
  /**
   * XML tag giving the end of the element whose content is considered sensitive data
   */
  public static final String IN1_END_TAG = "</in1>";

  /**
   * Counts login start tags minus end tags across calls, so a login element split over several
   * chunks is still masked.
   */
  private int loginDepth = 0;

  public String mask(String content) {
    return maskSecrets(content);
  }

  /**
   * Masks the content of in1 elements inside login requests
   */
  private String maskSecrets(String aData) {
    // login depth is used to detect between which delimiters are some data
    // which should be masked
    if (aData.indexOf(LOGIN_START_TAG) >= 0) {
      loginDepth++;
    }
    if (loginDepth <= 0) {
      return aData;
    }
    // Decremented before masking, so the chunk containing the end tag is still masked.
    if (loginDepth > 0 && aData.indexOf(LOGIN_END_TAG) >= 0) {
      loginDepth--;
    }
    if (aData.indexOf(IN1_START_TAG) < 0) {
      return aData;
    }

    StringBuffer strBuf = null;
    int len = aData.length();
    int startLen = IN1_START_TAG.length();
    int endLen = IN1_END_TAG.length();

    int startIdx = 0;
    while (startIdx < len) {
      int tagStartIndex = aData.indexOf(IN1_START_TAG, startIdx);
      if (tagStartIndex < 0) {
        break;
      }
      // The search starts after "<in1" so attributes stay; "<in1 a>pw</in1>" becomes "<in1
      // a>**</in1>".
      int tagStartEnd = aData.indexOf('>', tagStartIndex + startLen);
      if (tagStartEnd < 0) {
        // unterminated start tag => nothing to mask
        break;
      }
      int tagStartEnd2 = tagStartEnd + 1;
      int tagEndIndex = aData.indexOf(IN1_END_TAG, tagStartEnd2);
      if (tagEndIndex < 0) {
        // no end tag
        break;
      }
      int nextIdx = tagEndIndex + endLen;

      // The buffer is created only on the first complete pair; with none, the input string itself
      // is returned.
      if (strBuf == null) {
        strBuf = new StringBuffer(len);
      }

      // append start tag
      strBuf.append(aData.substring(startIdx, tagStartEnd2));

      // masked characters between tags
      for (int i = tagStartEnd2; i < tagEndIndex; i++) {
        strBuf.append('*');
      }

      // append end tag
      strBuf.append(aData.substring(tagEndIndex, nextIdx));
      startIdx = nextIdx;
    }

    if (strBuf == null) {
      // nothing done and return input content
      return aData;
    }

    // append the rest
    if (startIdx < len) {
      strBuf.append(aData.substring(startIdx));
    }

    // Return modified content
    return strBuf.toString();
  }
}
