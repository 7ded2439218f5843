/*
 * Turns issue-key-like words in text into clickable regions. Matches are whole words made of a
 * project key, a hyphen and digits. Each match whose project part equals a known key becomes a
 * region whose action opens the matching item. The key list is collected only on the first match.
 */
package app.issue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.ArrayUtil;

class IssueKeyLinkifier implements Linker {
  /**
   * Group 1 captures only the project part, for example "ABC" from "ABC-12"; the word boundaries
   * stop matches inside longer words.
   */
  private static final Pattern ISSUE_KEY_PATTERN = Pattern.compile("\\b(" + ProjectKeys.PATTERN + ")\\-\\d+\\b");

  private final IssueValues2 keyIndex;

  public IssueKeyLinkifier(IssueValues2 keyIndex) {
    this.keyIndex = keyIndex;
  }

  public void linkify(LinkableText loner) {
    keyIndex.ensureLoaded();
    Matcher matcher = ISSUE_KEY_PATTERN.matcher(loner.getText());
    String[] keys = null;
    List links = null;
    while (matcher.find()) {
      TextRegion replacement;
      String rawKey = matcher.group(1);
      // Collected lazily, once per call, so text without any match never triggers a collect.
      if (keys == null) {
        IssueTree items = new IssueTree();
        links = keyIndex.collect(items);
        keys = keysOf(links);
      }
      int linkIndex = ArrayUtil.indexOf(keys, rawKey);
      // Matches whose project part is not among the collected keys stay plain text.
      if (linkIndex < 0) continue;
      replacement = loner.createRegion(matcher);
      replacement.setAction(new ViewIssueAction(this, replacement.getText(),
        ((ColumnValue) links.get(linkIndex)).getHandle()));
    }
  }

  /**
   * The returned array is parallel to the list, so an index found in it selects the matching node.
   */
  public String[] keysOf(List nodes) {
    String[] keys = new String[nodes.size()];
    for (int i = 0; i < nodes.size(); i++) {
      keys[i] = ((ColumnValue) nodes.get(i)).getKey();
    }
    return keys;
  }

  public static void install(IssueFieldContext context) {
    IssueValues2 keyIndex = context.getProjectValues();
    IssueKeyLinkifier linkifier = new IssueKeyLinkifier(keyIndex);
    context.getLinkifiers().add(linkifier);
  }
}
