/*
 * Turns the text of a credentials node back into Credentials: the exact text "anonymous" is
 * anonymous, and otherwise a user line and a Base64 password line are required, else
 * NodeParseException.
 */
package app.issue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the credentials from the text of a node that NodeFormatter wrote.
 */
public class NodeParser {
  public static Credentials parse(String text) throws NodeParseException {
    if (NodeFormatter.ANONYMOUS.equals(text))
      return new Credentials(true, null, null);
    // The -1 limit keeps trailing empty parts, so a text ending in a newline gives three lines and
    // is rejected.
    String[] lines = text.split("\n", -1);
    if (lines.length != 2 || !lines[0].startsWith(NodeFormatter.USER) || !lines[1].startsWith(NodeFormatter.PASSWORD))
      throw new NodeParseException("not a credentials node");
    try {
      byte[] password = Base64.getDecoder().decode(lines[1].substring(NodeFormatter.PASSWORD.length()));
      return new Credentials(false, lines[0].substring(NodeFormatter.USER.length()), new String(password, StandardCharsets.UTF_8));
    } catch (IllegalArgumentException e) {
      throw new NodeParseException("bad password in node: " + e.getMessage());
    }
  }
}
