package app.issue;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads text that may be a page fragment rather than well-formed XML, with the HTML parser.
 */
public class XmlParsers {
  private static final String HTML_PARSER = "org.cyberneko.html.parsers.SAXParser";

  public static Document parse(InputSource source) throws SAXException, IOException {
    SAXBuilder builder = new SAXBuilder(HTML_PARSER);
    builder.setFeature("http://xml.org/sax/features/namespaces", false);
    builder.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
    try {
      return builder.build(source);
    } catch (JDOMException e) {
      throw new SAXException(e.getMessage());
    }
  }
}
