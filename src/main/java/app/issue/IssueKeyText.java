/*
 * Helpers for issue-key text in Swing text components. Both install methods set a text transfer
 * handler and the text, and they differ only in the handler's flag. findKeys and stripKeys
 * upper-case their input and then use the compiled key pattern in opposite ways: findKeys collects
 * matches, and stripKeys keeps what does not match.
 */
package app.issue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class IssueKeyText {
  private static final Pattern keyPattern = Pattern.compile(ProjectKeys.KEY_PATTERN);

  public static void installPlainTextTransfer(Lifespan life, JTextComponent c, String text) {
    c.setTransferHandler(new TextTransferHandler(false));
    c.setText(Util.NN(text));
  }

  public static void installKeyTextTransfer(Lifespan life, JTextComponent c, String text) {
    c.setTransferHandler(new TextTransferHandler(true));
    c.setText(Util.NN(text));
  }

  public static List extractKeys(JTextComponent c) {
    return findKeys(c.getText());
  }

  public static String stripKeys(String text) {
    text = Util.upper(text);
    // The text is split on runs of commas, semicolons and whitespace, and any token that fully
    // matches the key pattern is dropped. The remaining tokens are joined with ", ", and null is
    // returned when none remain.
    String[] a = text.split("[\\,\\;\\s]+");
    StringBuffer buffer = null;
    for (String s : a) {
      if (s.length() == 0 || keyPattern.matcher(s).matches())
        continue;
      if (buffer == null)
        buffer = new StringBuffer();
      else
        buffer.append(", ");
      buffer.append(s);
    }
    return buffer == null ? null : buffer.toString();
  }

  public static List findKeys(String text) {
    text = Util.upper(text);
    Matcher m = keyPattern.matcher(text);
    List keys = Collections15.arrayList();
    // find matches keys anywhere inside the text, unlike the whole-token test in stripKeys.
    while (m.find()) {
      keys.add(m.group(0));
    }
    // Null, not an empty list, signals that no key was found, so callers must check for null.
    return keys.isEmpty() ? null : keys;
  }
}
