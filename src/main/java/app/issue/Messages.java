package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The program's texts. A text may name a term as $(app.term.NAME), which is replaced by the word
 * the program uses for it. The texts are the keys themselves; KEY finds the instance among the
 * components.
 */
public class Messages {
  public static final TypedKey KEY = TypedKey.create("messages");

  private static final Map terms = Collections15.hashMap();
  static {
    terms.put("app.term.artifact", "issue");
    terms.put("app.term.artifacts", "issues");
    terms.put("app.term.Artifacts", "Issues");
  }

  public String get(String key) {
    return text(key);
  }

  public static String text(String text) {
    if (text == null || text.indexOf("$(") < 0)
      return text;
    StringBuilder result = new StringBuilder();
    int pos = 0;
    while (true) {
      int start = text.indexOf("$(", pos);
      int end = start < 0 ? -1 : text.indexOf(')', start);
      if (end < 0)
        break;
      String term = (String) terms.get(text.substring(start + 2, end));
      result.append(text, pos, start).append(term == null ? text.substring(start, end + 1) : term);
      pos = end + 1;
    }
    return result.append(text.substring(pos)).toString();
  }
}
