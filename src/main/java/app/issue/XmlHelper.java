package app.issue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.regex.Pattern;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reading helpers for JDOM elements.
 */
public class XmlHelper {
  /**
   * The attribute's value, trimmed if asked, or the default when it is absent (or blank after
   * trimming).
   */
  public static String getAttribute(Element element, String name, String defaultValue, boolean trim) {
    String value = element.getAttributeValue(name);
    if (value == null)
      return defaultValue;
    if (trim) {
      value = value.trim();
      if (value.length() == 0)
        return defaultValue;
    }
    return value;
  }

  /**
   * The element's text, trimmed; empty for an element without text.
   */
  public static String getText(Element element) {
    return element.getTextTrim();
  }

  /**
   * Like getText, but null for a missing element or an empty text.
   */
  public static String getTextOrNull(Element element) {
    if (element == null)
      return null;
    String text = getText(element);
    return text.length() == 0 ? null : text;
  }

  /**
   * The element's children of that name; where it has none, those of its children (an RSS feed
   * keeps its items in its channel).
   */
  public static Iterator iterateChildren(Element element, String name) {
    List found = element.getChildren(name);
    if (found.isEmpty()) {
      found = new ArrayList();
      for (Iterator i = element.getChildren().iterator(); i.hasNext();)
        found.addAll(((Element) i.next()).getChildren(name));
    }
    return found.iterator();
  }

  /**
   * The element's name with its attributes, for log messages.
   */
  public static String describe(Element element) {
    StringBuilder b = new StringBuilder(element.getName());
    for (Iterator i = element.getAttributes().iterator(); i.hasNext();) {
      org.jdom.Attribute a = (org.jdom.Attribute) i.next();
      b.append(' ').append(a.getName()).append("=\"").append(a.getValue()).append('"');
    }
    return b.toString();
  }

  /**
   * The descendants of the element with the given name, in document order.
   */
  public static Iterator descendants(Element element, String name) {
    return element.getDescendants(new org.jdom.filter.ElementFilter(name));
  }

  /**
   * The first descendant with the given name whose attribute has the given value, or null.
   */
  public static Element findElement(Element root, String name, String attribute, String value) {
    for (Iterator i = descendants(root, name); i.hasNext();) {
      Element element = (Element) i.next();
      if (value.equals(element.getAttributeValue(attribute)))
        return element;
    }
    return null;
  }

  /**
   * All text within the element, its children's included, with whitespace runs made single spaces.
   */
  public static String getElementText(Element element) {
    return getFullText(element);
  }

  /**
   * The first element with the given name inside the element, at any depth, or null. A page's
   * title is found from its root although it sits in the head.
   */
  public static Element findChild(Element element, String name) {
    Iterator i = descendants(element, name);
    return i.hasNext() ? (Element) i.next() : null;
  }

  /**
   * The descendants with the given name, in document order.
   */
  public static List findElements(Element root, String name) {
    List result = new ArrayList();
    for (Iterator i = descendants(root, name); i.hasNext();)
      result.add(i.next());
    return result;
  }

  /**
   * The descendants with the given name whose attribute has the given value, in document order.
   */
  public static List<Element> findElements(Element root, String name, String attribute, String value) {
    List<Element> result = new ArrayList<Element>();
    for (Iterator i = descendants(root, name); i.hasNext();) {
      Element element = (Element) i.next();
      if (value.equals(element.getAttributeValue(attribute)))
        result.add(element);
    }
    return result;
  }

  /**
   * The nearest enclosing element with the given name, or null.
   */
  public static Element findAncestor(Content content, String name) {
    for (Element e = content.getParentElement(); e != null; e = e.getParentElement()) {
      if (name.equals(e.getName()))
        return e;
    }
    return null;
  }

  /**
   * The nearest enclosing element with the given name, at most maxLevels up, or null.
   */
  public static Element findAncestor(Element element, String name, int maxLevels) {
    Element e = element.getParentElement();
    for (int i = 0; i < maxLevels && e != null; i++, e = e.getParentElement()) {
      if (name.equals(e.getName()))
        return e;
    }
    return null;
  }

  /**
   * The nearest enclosing element that the filter accepts, at most maxLevels up, or null.
   */
  public static Element findAncestor(Element element, AbstractFilter filter, int maxLevels) {
    Element e = element.getParentElement();
    for (int i = 0; i < maxLevels && e != null; i++, e = e.getParentElement()) {
      if (filter.accepts(e))
        return e;
    }
    return null;
  }

  /**
   * Tells whether an attribute value matches a pattern as a whole.
   */
  public static final BiPredicate<Pattern, String> PREDICATE = (pattern, value) -> pattern.matcher(value).matches();

  /**
   * The descendants with the given name whose attribute value the test accepts against the
   * pattern, in document order.
   */
  public static Iterator descendantsMatching(Element root, String name, String attribute, Pattern pattern,
    BiPredicate<Pattern, String> test)
  {
    List result = new ArrayList();
    for (Iterator i = descendants(root, name); i.hasNext();) {
      Element element = (Element) i.next();
      String value = element.getAttributeValue(attribute);
      if (value != null && test.test(pattern, value))
        result.add(element);
    }
    return result.iterator();
  }

  /**
   * The element and all it holds as XML text, for log and assertion messages.
   */
  public static String toDebugString(Element element) {
    return element == null ? "null" : new XMLOutputter(Format.getPrettyFormat()).outputString(element);
  }

  /**
   * The descendants whose name is one of the tags, in document order.
   */
  public static List findElementsByTags(Element root, String[] tags) {
    List result = new ArrayList();
    for (Iterator i = root.getDescendants(); i.hasNext();) {
      Object o = i.next();
      if (o instanceof Element && java.util.Arrays.asList(tags).contains(((Element) o).getName()))
        result.add(o);
    }
    return result;
  }

  /**
   * All text inside the element, with the text of comments when asked: a script's code may sit in
   * a comment.
   */
  public static String getContent(Element element, boolean withComments) {
    StringBuilder b = new StringBuilder();
    for (Iterator i = element.getDescendants(); i.hasNext();) {
      Object o = i.next();
      if (o instanceof org.jdom.Text || withComments && o instanceof org.jdom.Comment)
        b.append(((Content) o).getValue());
    }
    return b.toString();
  }

  /**
   * The element that follows this one under the same parent, or null.
   */
  public static Element nextSiblingElement(Element element) {
    Element parent = element.getParentElement();
    if (parent == null)
      return null;
    List children = parent.getChildren();
    int i = children.indexOf(element);
    return i >= 0 && i + 1 < children.size() ? (Element) children.get(i + 1) : null;
  }

  /**
   * The text of the first child with the given name, trimmed if asked, or the default when there
   * is no such child.
   */
  public static String getChildText(Element element, String name, String defaultValue, boolean trim) {
    Element child = element.getChild(name);
    if (child == null)
      return defaultValue;
    return trim ? child.getTextTrim() : child.getText();
  }

  /**
   * The first child whose name matches, whose attribute (when one is named) has the given value;
   * a child without the attribute matches a null value. Names and values match ignoring case if
   * asked.
   */
  public static Element findChild(Element element, String name, String attribute, String value, boolean ignoreCase) {
    for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
      Element child = (Element) i.next();
      if (!(ignoreCase ? child.getName().equalsIgnoreCase(name) : child.getName().equals(name)))
        continue;
      if (attribute == null)
        return child;
      String v = child.getAttributeValue(attribute);
      if (v == null ? value == null : ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value))
        return child;
    }
    return null;
  }

  /**
   * All text inside the element, whitespace runs made single spaces, trimmed.
   */
  public static String getFullText(Element element) {
    return normalize(element.getValue()).trim();
  }

  /**
   * The text with each run of whitespace made one space.
   */
  public static String normalize(String text) {
    return text.replaceAll("\\s+", " ");
  }

  /**
   * The text inside the element as the handler makes it from the element's nodes, walked in
   * document order; with normalize, each text piece has its whitespace runs made single spaces
   * before the handler sees it.
   */
  public static String getText(Element element, boolean normalize, TagHandler handler) {
    StringBuffer buffer = new StringBuffer();
    appendText(buffer, element, normalize, handler, new TextAppendContext());
    return buffer.toString();
  }

  private static void appendText(StringBuffer buffer, Element element, boolean normalize, TagHandler handler, FormatState state) {
    for (Iterator i = element.getContent().iterator(); i.hasNext();) {
      Object o = i.next();
      if (o instanceof org.jdom.Text) {
        String text = ((org.jdom.Text) o).getText();
        handler.appendText(buffer, o, normalize ? normalize(text) : text, state);
      } else if (o instanceof Element) {
        if (handler.handleStartTag(buffer, o, state))
          appendText(buffer, (Element) o, normalize, handler, state);
        handler.handleEndTag(buffer, o, state);
      }
    }
  }

  /**
   * Replaces the XML entities and, if asked, &nbsp; by the characters they stand for; other
   * entities stay as they are.
   */
  public static String unescapeXml(String text, boolean nbsp) {
    if (text.indexOf('&') < 0)
      return text;
    if (nbsp)
      text = text.replace("&nbsp;", " ");
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
      .replace("&amp;", "&");
  }
}
