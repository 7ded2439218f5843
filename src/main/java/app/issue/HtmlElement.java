/*
 * Writes one element as an open tag with its attributes, then the content it inherits from
 * HtmlBuilder, then a close tag.
 */
package app.issue;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * One element of an HtmlBuilder fragment, with its attributes and content.
 */
public class HtmlElement extends HtmlBuilder {
  private final String tag;
  /**
   * The linked map writes attributes in the order they were first set; setting a name again
   * replaces its value but keeps its place.
   */
  private final Map attributes = Collections15.linkedHashMap();

  HtmlElement(String tag) {
    this.tag = tag;
  }

  public HtmlElement attribute(String name, Object value) {
    attributes.put(name, value);
    return this;
  }

  public String toHtml() {
    StringBuilder html = new StringBuilder();
    appendTo(html);
    return html.toString();
  }

  /**
   * Every element gets a close tag, even one with no content.
   */
  void appendTo(StringBuilder html) {
    html.append('<').append(tag);
    for (Iterator ii = attributes.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      html.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
    }
    html.append('>');
    appendContent(html);
    html.append("</").append(tag).append('>');
  }
}
