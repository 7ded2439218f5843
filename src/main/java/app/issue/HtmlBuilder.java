package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Builds an HTML fragment as a tree of elements. Text is added as it is given, so it may carry
 * markup such as line breaks.
 */
public class HtmlBuilder {
  private final List content = Collections15.arrayList();

  /**
   * A div of the given class.
   */
  public HtmlElement block(String cssClass) {
    return element("div", cssClass);
  }

  public HtmlElement element(String tag, String cssClass) {
    HtmlElement element = child(tag);
    element.attribute("class", cssClass);
    return element;
  }

  public HtmlElement child(String tag) {
    HtmlElement element = new HtmlElement(tag);
    content.add(element);
    return element;
  }

  public HtmlElement table(int border, int cellPadding, int cellSpacing) {
    HtmlElement table = child("table");
    table.attribute("border", border).attribute("cellpadding", cellPadding).attribute("cellspacing", cellSpacing);
    return table;
  }

  public HtmlBuilder text(String text) {
    if (text != null)
      content.add(text);
    return this;
  }

  public String toHtml() {
    StringBuilder html = new StringBuilder();
    appendContent(html);
    return html.toString();
  }

  void appendContent(StringBuilder html) {
    for (Object part : content) {
      if (part instanceof HtmlElement)
        ((HtmlElement) part).appendTo(html);
      else
        html.append(part);
    }
  }
}
