package app.issue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraVersion {
  private static final Pattern VERSION_PATTERN =
    Pattern.compile("^v?([0-9]+)(?:\\.([0-9]+))?(?:\\.([0-9]+))?");

  private String versionString;
  private String versionNumber;

  /**
   * fromProperties passes the server version as versionString and the edition as versionNumber.
   */
  private JiraVersion(String versionString, String versionNumber) {
    this.versionString = versionString;
    this.versionNumber = versionNumber;
  }

  public String getVersionString() {
    return versionString;
  }

  public String getVersionNumber() {
    return versionNumber;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if(versionString != null)
      sb.append(versionString);
    if(versionNumber != null && versionString != null)
      sb.append(' ');
    if(versionNumber != null)
      sb.append(versionNumber);
    return sb.toString();
  }

  public static JiraVersion fromServerInfo(ProjectGroup serverInfo) {
    if(serverInfo.getAnchor() != ServerDataType.SERVER_INFO)
      return null;
    List entries = serverInfo.getEntries();
    if(entries == null || entries.isEmpty())
      return null;
    return fromProperties((FieldValues) entries.get(0));
  }

  public static JiraVersion fromProperties(FieldValues attributes) {
    String version = (String) attributes.get(ServerInfoKeys.serverVersion);
    String edition = (String) attributes.get(ServerInfoKeys.edition);
    if(version == null && edition == null)
      return null;
    return new JiraVersion(version, edition);
  }

  /**
   * The prefix must end at a boundary: "3.7" matches "3.7" and "3.7.1" but not "3.70" or "3.7a".
   */
  public boolean matchesPrefix(String versionPrefix, boolean defaultValue) {
    if(versionString == null)
      return defaultValue;
    if(!versionString.startsWith(versionPrefix))
      return false;
    int prefixLen = versionPrefix.length();
    if(versionString.length() <= prefixLen)
      return true;
    boolean nextCharIsDigit = Character.isLetterOrDigit(versionString.charAt(prefixLen));
    return !nextCharIsDigit;
  }

  /**
   * If either version has no leading number, defaultValue is returned.
   */
  public boolean isAtLeast(String minimum, boolean defaultValue) {
    if(versionString == null)
      return defaultValue;
    int code = toVersionCode(versionString);
    int min = toVersionCode(minimum);
    return code >= 0 && min >= 0 ? code >= min : defaultValue;
  }

  private int toVersionCode(String version) {
    int[] parts = parseVersionParts(version);
    // Example: 3.7.1 gives 3*10000 + 7*100 + 1 = 30701. A minor or patch of 100 or more overlaps
    // the next part.
    return parts == null ? -1 : parts[0] * 10000 + parts[1] * 100 + parts[2];
  }

  /**
   * 3.7.1.1 -&gt; 3, 7, 1 <br>
   * v3.7.1.1 -&gt; 3, 7, 1 <br>
   * 3.7.1.1asd -&gt; 3, 7, 1 <br>
   * 3 -&gt; 3, 0, 0 <br>
   * 3.7-beta -&gt; 3, 7, 0 <br>
   * beta -&gt; null, no numbers
   */
  public static int[] parseVersionParts(String versionString) {
    Matcher match = VERSION_PATTERN.matcher(versionString);
    // The pattern is anchored at the start, so text before the number fails. Missing minor or
    // patch parts stay 0.
    if(!match.find())
      return null;
    int[] parts = new int[] {0, 0, 0};
    for(int i = 0; i < 3; i++) {
      String part = match.group(i + 1);
      // A digit run beyond int range makes parseInt throw NumberFormatException.
      if(part != null && !part.isEmpty())
        parts[i] = Integer.parseInt(part);
    }
    return parts;
  }

}
