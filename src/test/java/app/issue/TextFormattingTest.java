/*
 * Checks TextDecoder.decodeText, which turns the server's HTML of descriptions and comments into
 * wiki-like markup. Bootstrap.start runs once before all the tests.
 */
package app.issue;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * View an issue: the server's HTML of a description or comment shown as wiki-like text.
 */
public class TextFormattingTest {
  @BeforeClass
  public static void start() {
    Bootstrap.start();
  }

  @Test
  public void paragraphsBoldAndNestedListsBecomeMarkup() {
    // Paragraphs are split by a blank line and bold becomes *…*. A bulleted item gives "* ", an
    // ordered list nested in it gives "## ", and a square list gives "- ".
    assertEquals("First\n\nSecond *bold*\n* a\n## b\n- c",
      TextDecoder.decodeText("<p>First</p><p>Second <b>bold</b></p><ul><li>a<ol><li>b</li></ol></li></ul><ul type=\"square\"><li>c</li></ul>"));
    // A smile emoticon image becomes ":)".
    assertEquals("fine :) ok", TextDecoder.decodeText("fine <img src=\"/images/icons/emoticons/smile.gif\"/> ok"));
  }

  @Test
  public void panelsAndCodeBlocksKeepTheirMarkers() {
    // The panel header becomes the title in the opening marker, and the body sits between the
    // markers.
    assertEquals("{panel:title=Note}\nBody\n{panel}", TextDecoder.decodeText(
      "<div class=\"panel\"><div class=\"panelHeader\">Note</div><div class=\"panelContent\"><p>Body</p></div></div>"));
    String code = TextDecoder.decodeText("<div class=\"code\"><div class=\"codeContent\"><pre class=\"code-xml\">&lt;a/&gt;</pre></div></div>");
    // The pre class code-xml names the language xml in the opening marker.
    assertTrue(code, code.startsWith("{code:xml}") && code.endsWith("\n{code}"));
    // Entities inside the code block are decoded too.
    assertTrue(code, code.contains("<a/>"));
  }

  @Test
  public void entitiesWithoutTagsAreDecodedAndUnknownOnesKept() {
    assertEquals("Tom & Jerry \"q\" <b>", TextDecoder.decodeText("Tom &amp; Jerry &quot;q&quot; &lt;b&gt;"));
    // An entity the decoder does not know is kept as written.
    assertEquals("a &foo; b", TextDecoder.decodeText("a &foo; b"));
    // A non-breaking space entity becomes a plain space.
    assertEquals("x y", TextDecoder.decodeText("x&nbsp;y"));
  }
}
