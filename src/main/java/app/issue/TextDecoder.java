package app.issue;

import java.io.IOException;
import java.io.StringReader;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.gjt.xpp.XmlNode;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.jdom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Turns stored field text that may hold HTML/XML markup or character entities into plain text.
 */
public class TextDecoder {
  TextDecoder() {
  }

  static String decodeText(String text) {
    Bootstrap.ensureStarted();
    // Up to five attempts: each OutOfMemoryError before the fifth waits one second and retries,
    // and the fifth is rethrown. An interrupt during the wait surfaces as
    // RuntimeInterruptedException.
    for (int i = 5; true; ) {
      try {
        return decodeMarkup(text);
      } catch (OutOfMemoryError e) {
        if (--i <= 0)
          throw e;
        Log.warn("out of memory while parsing text field (" + text.length() + " chars), will retry");
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          throw new RuntimeInterruptedException(e1);
        }
      }
    }
  }

  private static String decodeMarkup(String text) {
    // Null and empty input come back unchanged, as does text with neither '&' nor '<'.
    if (text == null || text.length() == 0)
      return text;
    boolean hasAmps = text.indexOf('&') >= 0;
    boolean hasAngle = text.indexOf('<') >= 0;
    if (!hasAmps && !hasAngle)
      return text;
    boolean simpleTextOnly = !hasAngle;
    String unescaped = unescapeEntities(text, simpleTextOnly);
    // Without '<' the text is first tried as entities only. An unrecognized entity yields null,
    // and then only &nbsp; is replaced before the text goes to the XML parsers.
    if (simpleTextOnly) {
      if (unescaped != null)
        return unescaped;
      unescaped = unescapeEntities(text, false);
    }
    if (unescaped != null)
      text = unescaped;
    // Parsers run in order, xpp then jdom. If both fail, the text is returned with only &nbsp;
    // replaced.
    String parsed = decodeWithXpp(text);
    if (parsed != null)
      return parsed;

    parsed = decodeWithJdom(text);
    if (parsed != null)
      return parsed;

    return text;
  }

  /**
   * returns null if simpleTextOnly is true and an entity is not recognized
   * (so that the caller could try to parse it as XML)
   */
  public static String unescapeEntities(String s, boolean simpleTextOnly) {
    if (s == null)
      return s;
    StringBuffer buffer = null;
    int length = s.length();
    int startSearchFrom = 0;
    int copyPosition = 0;
    // An '&' needs three following characters to form the shortest entity, "&lt;". One found later
    // than length - 4 ends the scan, and the tail is copied as is.
    int maxIndex = length - 4;
    while (startSearchFrom < length) {
      int i = s.indexOf('&', startSearchFrom);
      if (i < 0 || i > maxIndex)
        break;
      int remain = length - i;
      char ch1 = s.charAt(i + 1);
      char ch2 = s.charAt(i + 2);
      char ch3 = s.charAt(i + 3);
      // Characters past the end read as 0, so no longer entity can match there.
      char ch4 = remain > 4 ? s.charAt(i + 4) : 0;
      char ch5 = remain > 5 ? s.charAt(i + 5) : 0;
      char replacement = 0;
      int seqLength = 0;
      if (ch1 == 'n' && ch2 == 'b' && ch3 == 's' && ch4 == 'p' && ch5 == ';') {
        // &nbsp; becomes a plain space in both modes. The other entities are decoded only when
        // simpleTextOnly is set.
        replacement = ' ';
        seqLength = i + 6;
      } else {
        if (simpleTextOnly) {
          if (ch1 == 'l' && ch2 == 't' && ch3 == ';') {
            replacement = '<';
            // seqLength holds the index just past the entity, not its length: for "a&lt;b", i = 1
            // and seqLength = 5, giving "a<b".
            seqLength = i + 4;
          } else if (ch1 == 'g' && ch2 == 't' && ch3 == ';') {
            replacement = '>';
            seqLength = i + 4;
          } else if (ch1 == 'a' && ch2 == 'm' && ch3 == 'p' && ch4 == ';') {
            replacement = '&';
            seqLength = i + 5;
          } else if (ch1 == 'a' && ch2 == 'p' && ch3 == 'o' && ch4 == 's' && ch5 == ';') {
            replacement = '\'';
            seqLength = i + 6;
          } else if (ch1 == 'q' && ch2 == 'u' && ch3 == 'o' && ch4 == 't' && ch5 == ';') {
            replacement = '\"';
            seqLength = i + 6;
          }
        }
      }
      if (replacement != 0) {
        if (buffer == null)
          buffer = new StringBuffer(length);
        buffer.append(s, copyPosition, i);
        buffer.append(replacement);
        copyPosition = seqLength;
        startSearchFrom = seqLength;
      } else {
        startSearchFrom = i + 1;
        // In simple mode the first unrecognized entity aborts with null. Otherwise the '&' is kept
        // and the scan moves one character on.
        if (simpleTextOnly)
          return null;
      }
    }
    if (buffer != null && copyPosition < length)
      buffer.append(s, copyPosition, length);
    // When nothing was replaced, the input instance itself is returned.
    return buffer == null ? s : buffer.toString();
  }

  public static String decodeWithJdom(String text) {
    Document document = parseDocument(text);
    if (document == null)
      return null;
    String content = XmlHelper.getText(document.getRootElement(), false, HtmlTextFormatter.PLAIN_FORMATTER);
    return content.trim();
  }

  public static String decodeWithXpp(String text) {
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(false);
      // Wrapping in <body> gives bare text or several top-level elements a single root, and the
      // capacity leaves room for the wrapper. The same buffer is then reused for the output.
      StringBuffer buffer = new StringBuffer((text.length() * 3) / 2);
      buffer.append("<body>").append(text).append("</body>");
      XmlNode xml = factory.readNode(new StringReader(buffer.toString()));
      buffer.setLength(0);
      XmlUtil.appendContent(buffer, xml, HtmlTextFormatter.PREFORMATTED_FORMATTER, new TextAppendContext());
      return buffer.toString().trim();
    } catch (XmlPullParserException e) {
      if (SystemSettings.isEnabled("debug.xpp.details"))
        Log.debug("cannot parse with xpp: " + text, e);
      else
        Log.debug("cannot parse with xpp: " + e);
    } catch (IOException e) {
      // ignore
    }
    // Null means xpp could not parse the text, so the caller falls back to jdom.
    return null;
  }

  static Document parseDocument(String text) {
    try {
      return XmlParsers.parse(new InputSource(new StringReader(text)));
    } catch (SAXException e) {
      Log.warn("cannot parse with jdom/xerces/neko: " + text, e);
      return null;
    } catch (IOException e) {
      // A StringReader source is not expected to throw IOException. With assertions off it is
      // logged and treated as a parse failure.
      assert false : e;
      Log.warn(e);
      return null;
    }
  }
}
