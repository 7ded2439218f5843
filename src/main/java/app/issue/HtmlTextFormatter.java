/*
 * Turns HTML nodes into marked-up plain text through tag callbacks. Start and end handlers append
 * '*' for bold, list prefixes built from '#', '*' or '-', {panel} and {code} block markers, and
 * ':)' for the smile image. appendText trims runs of tabs and line breaks unless the text is CDATA
 * or inside pre. Per-document state lives in the shared FormatState under four keys: the list
 * prefix, the open block kind, a paragraph-start offset and a preformatted flag. toPlainText is a
 * separate static path that strips tags from raw characters.
 */
package app.issue;

import java.util.List;

import org.almworks.util.StringUtil;
import org.almworks.util.TypedKey;
import org.jdom.CDATA;

class HtmlTextFormatter implements TagHandler {
  public static final HtmlTextFormatter PLAIN_FORMATTER = new HtmlTextFormatter(XmlElementAdapter.INSTANCE);
  public static final HtmlTextFormatter PREFORMATTED_FORMATTER = new HtmlTextFormatter(XmlNodeAdapter.INSTANCE);

  private static final TypedKey liPrefixKey = TypedKey.create("LI_PREFIX");
  private static final TypedKey formatterKey = TypedKey.create("FORMATTER");
  private static final String[] blockClasses = new String[]{"panel", "code"};
  private static final TypedKey noParagraphBreakKey = TypedKey.create("NO_PARAGRAPH_BREAK");
  private static final TypedKey preformattedKey = TypedKey.create("PREFORMATTED");
  /**
   * All tag names, attributes, children and text are read through this accessor; the two shared
   * instances differ only in this field.
   */
  private final ValueAccessor nodeReader;

  public HtmlTextFormatter(ValueAccessor nodeReader) {
    this.nodeReader = nodeReader;
  }

  @Override
  public boolean handleStartTag(StringBuffer buffer, Object node, FormatState state) {
    // False comes back only for a div header whose title was merged into the opening marker, or
    // for an img that is not the smile icon.
    boolean append = true;
    String tag = nodeReader.getKey(node);
    if ("p".equalsIgnoreCase(tag)) {
      appendParagraphBreak(buffer, state);
    } else if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
      startList(node, tag, state);
    } else if ("li".equalsIgnoreCase(tag)) {
      appendListPrefix(buffer, state);
    } else if ("div".equalsIgnoreCase(tag)) {
      append = handleDivClass(buffer, node, state);
    } else if ("img".equalsIgnoreCase(tag)) {
      append = appendSmiley(node, buffer);
    } else if ("b".equalsIgnoreCase(tag)) {
      buffer.append('*');
    } else if ("pre".equalsIgnoreCase(tag)) {
      appendPreBreak(buffer, node, state);
    }
    return append;
  }

  @Override
  public void handleEndTag(StringBuffer buffer, Object node, FormatState state) {
    String key = nodeReader.getKey(node);
    if ("br".equalsIgnoreCase(key)) {
      buffer.append('\n');
    } else if ("ul".equalsIgnoreCase(key) || "ol".equalsIgnoreCase(key)) {
      // The prefix key is removed, not shortened, when a list ends.
      state.remove(liPrefixKey);
    } else if ("div".equalsIgnoreCase(key)) {
      appendBlockClass(buffer, node, state);
    } else if ("b".equalsIgnoreCase(key)) {
      buffer.append('*');
    } else if ("pre".equalsIgnoreCase(key)) {
      // The pre flag is cleared only while a panel or code block is open, matching appendPreBreak,
      // which sets it only then.
      markPreformatted(state);
    }
  }

  @Override
  public void appendText(StringBuffer buffer, Object ref, String s, FormatState state) {
    if (ref instanceof CDATA || Boolean.TRUE == state.get(preformattedKey)) {
      buffer.append(s);
    } else {
      // pre and post end up bounding the text once leading and trailing runs of \n, \r and \t are
      // skipped; spaces are kept. Newlines inside each run are counted.
      int pre = 0, post = s.length();
      int preNL = 0;
      int postNL = 0;
      for (; pre < s.length(); pre++) {
        char ch = s.charAt(pre);
        if (ch != '\n' && ch != '\r' && ch != '\t')
          break;
        if (ch == '\n')
          preNL++;
      }
      for (; post > 0; post--) {
        char ch = s.charAt(post - 1);
        if (ch != '\n' && ch != '\r' && ch != '\t')
          break;
        if (ch == '\n')
          postNL++;
      }
      // Two or more leading newlines, as in "\n\nabc", start a paragraph break before the text.
      if (preNL >= 2)
        appendParagraphBreak(buffer, state);
      if (pre == 0 && post == s.length()) { // nothing to strip at all
        buffer.append(s);
      } else if (pre < post) {
        buffer.append(s.substring(pre, post));
        if (postNL >= 2)
          buffer.append('\n').append('\n');
      }
    }
  }

  private void markPreformatted(FormatState state) {
    if (state.get(formatterKey) != null)
      state.remove(preformattedKey);
  }

  private void appendBlockClass(StringBuffer buffer, Object node, FormatState state) {
    // Only a class equal to panel or code, ignoring case, ends a block. It writes a line break and
    // the closing marker, then clears the open block key.
    String classes = nodeReader.createLink(node, "class", null);
    if (classes != null) {
      for (String s : blockClasses) {
        if (s.equalsIgnoreCase(classes)) {
          appendLineBreak(buffer, state);
          buffer.append('{').append(s).append("}");
          state.remove(formatterKey);
          return;
        }
      }
    }
  }

  private void appendPreBreak(StringBuffer buffer, Object ref, FormatState state) {
    // Takes effect only inside a panel or code block.
    if (state.get(formatterKey) != null) {
      int k = buffer.length();
      if (k > 0 && buffer.charAt(k - 1) != '\n') { // if no line break yet, check if this PRE is on a new line already
        Object parent = nodeReader.getParent2(ref);
        if (parent != null) {
          List list = nodeReader.getChildren(parent);
          for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == ref) {
              if (i > 0) {
                Object prev = list.get(i - 1);
                // If the previous sibling passes isDeletable and its display name ends in a
                // newline, a newline is added so the pre text starts on its own line.
                if (nodeReader.isDeletable(prev)) {
                  String name = nodeReader.getDisplayName(prev);
                  if (name.endsWith("\n"))
                    buffer.append('\n');
                }
              }
              break;
            }
          }
        }
      }
      // While the flag is set, appendText copies text untouched until the pre end tag.
      state.put(preformattedKey, Boolean.TRUE);
    }
  }

  private boolean appendSmiley(Object ref, StringBuffer buffer) {
    String src = nodeReader.createLink(ref, "src", "");
    // Any src ending with that path becomes ":)" and returns true; other images return false.
    boolean smiley = src.endsWith("emoticons/smile.gif");
    if (smiley) {
      buffer.append(":)");
      return true;
    }
    return false;
  }

  private boolean handleDivClass(StringBuffer buffer, Object ref, FormatState state) {
    String className = nodeReader.createLink(ref, "class", null);
    if (className == null)
      return true;
    // Each block class is matched in three forms: the exact name opens a block, name plus
    // "Content" records where content starts, and name plus "Header" adds a title to an open
    // marker of the same kind.
    for (String s : blockClasses) {
      if (className.equalsIgnoreCase(s)) {
        appendLineBreak(buffer, state);
        buffer.append('{').append(s);
        appendCodeLanguage(buffer, ref, s);
        buffer.append("}");
        state.put(formatterKey, s);
        return true;
      } else if (className.equals(s + "Content")) {
        // Storing the current buffer length lets the first paragraph in the content use one line
        // break instead of two.
        recordParagraphStart(buffer, state);
        return true;
      } else if (className.equals(s + "Header")) {
        Object formatterMarker = state.get(formatterKey);
        if (s.equals(formatterMarker)) {
          int k = buffer.length();
          // The merge happens only while the marker is still the last character. For example,
          // "{panel}" becomes "{panel:title=Heading}" using the header's description, and false is
          // returned.
          if (k > 0 && buffer.charAt(k - 1) == '}') {
            buffer.delete(k - 1, k);
            buffer.append(":title=").append(nodeReader.getDescription(ref)).append("}");
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Looks in the div's codeContent child for the first child that passes isEditable. If that child
   * is a pre whose class starts with "code-", the rest of the class is the language. "code-xml"
   * appends ":xml", giving {code:xml}, while java appends nothing.
   */
  private void appendCodeLanguage(StringBuffer buffer, Object divNode, String code) {
    if (!"code".equals(code))
      return;
    Object codeContentNode = nodeReader.createItem(divNode, "div", "class", "codeContent");
    if (codeContentNode == null)
      return;
    List list = nodeReader.getChildren(codeContentNode);
    if (list == null || list.size() <= 0)
      return;
    Object nd = null;
    for (Object child : list) {
      if (nodeReader.isEditable(child)) {
        nd = child;
        break;
      }
    }
    if (nd == null)
      return;
    if (!"pre".equalsIgnoreCase(nodeReader.getKey(nd)))
      return;
    String preClass = nodeReader.createLink(nd, "class", "");
    if (!preClass.startsWith("code-"))
      return;
    String lang = preClass.substring("code-".length());
    if (!"java".equalsIgnoreCase(lang))
      buffer.append(':').append(lang);
  }

  public void appendListPrefix(StringBuffer buffer, FormatState state) {
    String marker = (String) state.get(liPrefixKey);
    // With no prefix, or an empty one, the li is outside any list, so neither a line break nor a
    // prefix is written.
    if (marker != null && marker.length() > 0) {
      appendLineBreak(buffer, state);
      buffer.append(marker).append(' ');
    }
  }

  private void startList(Object ref, String key, FormatState state) {
    boolean ordered = "ol".equalsIgnoreCase(key);
    boolean square = !ordered && "square".equalsIgnoreCase(nodeReader.createLink(ref, "type", null));
    int prefix = ordered ? '#' : square ? '-' : '*';
    String prev = (String) state.get(liPrefixKey);
    // The level is one more than the previous prefix length, and the whole prefix repeats the
    // current list's character. A ul inside an ol with prefix "#" gets "**"; a square ul gets "-".
    int level = prev == null ? 1 : prev.length() + 1;
    String newPrefix = StringUtil.repeatCharacter((char) prefix, level);
    state.put(liPrefixKey, newPrefix);
  }

  private void recordParagraphStart(StringBuffer buffer, FormatState state) {
    state.put(noParagraphBreakKey, Integer.valueOf(buffer.length()));
  }

  private void appendLineBreak(StringBuffer buffer, FormatState state) {
    // Makes sure the buffer ends in at least one newline; state is not consulted.
    appendNewlines(buffer, 1);
  }

  private void appendParagraphBreak(StringBuffer buffer, FormatState state) {
    // If nothing was written since a Content div began, the offset still equals the length and
    // only one newline is added, with the key kept. Any later paragraph removes the key and gets
    // two newlines.
    Integer offset = (Integer) state.get(noParagraphBreakKey);
    if (offset != null) {
      if (offset.intValue() == buffer.length()) {
        appendLineBreak(buffer, state);
        return;
      }
      state.remove(noParagraphBreakKey);
    }
    appendNewlines(buffer, 2);
  }

  private static void appendNewlines(StringBuffer buffer, int required) {
    // Counts how many of the last required characters are already newlines and appends only the
    // rest. "ab\n" with required 2 gets one more newline; an empty buffer gets both because k is
    // -1.
    int k = buffer.length() - 1;
    int i = 0;
    while (i < required && i <= k && buffer.charAt(k - i) == '\n')
      i++;
    for (int j = required - i; j > 0; j--)
      buffer.append('\n');
  }

  /**
   * Strips tags from raw characters in one pass. An opening p gives a paragraph break, br gives a
   * newline, other tags disappear and other text passes through.
   */
  public static String toPlainText(char[] source) {
    int p = 0;
    StringBuffer sb = new StringBuffer(source.length);
    StringBuffer tag = new StringBuffer(20);
    int count = source.length;
    boolean nl = false;
    while (p < count) {
      char ch = source[p++];
      // A single source newline is dropped, so "a\nb" becomes "ab". A second newline in a row
      // gives a paragraph break, so "a\n\nb" keeps two newlines.
      if (ch == '\n') {
        if (nl)
          appendNewlines(sb, 2);
        nl = true;
        continue;
      }
      // ch cannot be '\n' here, so any other character ends a newline run.
      nl = ch == '\n';
      if (ch == '<') {
        boolean closing = false;
        // A slash before the name marks a closing tag. The name stops at '>', '/' or whitespace,
        // and attributes are skipped up to '>'. An unterminated tag consumes the rest of the
        // input.
        tag.setLength(0);
        // skip leading slash & whitespace
        while (p < count) {
          ch = source[p];
          if (ch == '/')
            closing = true;
          else if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t')
            break;
          p++;
        }
        // record tag name
        while (p < count) {
          ch = source[p];
          if (ch == '>' || ch == '/' || ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r')
            break;
          tag.append(ch);
          p++;
        }
        // skip to >
        while (p < count) {
          ch = source[p];
          if (ch == '>')
            break;
          p++;
        }
        if (p < count)
          p++;
        // analyze tag
        int length = tag.length();
        // Only p and br are recognized, and attributes do not matter. "<p class=x>" counts as p,
        // and a closing br still gives a newline because closing is not checked for br.
        if (length == 1) {
          ch = tag.charAt(0);
          if ((ch == 'p' || ch == 'P') && !closing) {
            appendNewlines(sb, 2);
          }
        } else if (length == 2) {
          if ("br".equalsIgnoreCase(tag.toString())) {
            sb.append('\n');
          }
        }
      } else {
        sb.append(ch);
      }
    }
    // trim
    String result = sb.toString();
    // Entities are unescaped after the tags are stripped, so an escaped "&lt;b&gt;" survives as
    // literal text.
    result = XmlHelper.unescapeXml(result, true);
    // Trimming removes the leading break that an initial p produces, along with any other edge
    // whitespace.
    result = result.trim();
    return result;
  }
}
