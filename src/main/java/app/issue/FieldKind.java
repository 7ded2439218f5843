package app.issue;

import java.util.Iterator;

import org.jdom.Element;

/**
 * The kinds of fields of a web form; find gives the form's field of this kind by its name.
 */
public enum FieldKind {
  INPUT("input"),
  SELECT("select"),
  MULTI_SELECT("select"),
  TEXTAREA("textarea"),
  CHECKBOX("input"),
  RADIO("input");

  private final String tag;

  FieldKind(String tag) {
    this.tag = tag;
  }

  /**
   * The first element of this kind named name inside the form, or null. A select is multiple only
   * with the multiple attribute; an input is a check box or radio button by its type.
   */
  public Element find(Element form, String name) {
    for (Iterator i = XmlHelper.descendants(form, tag); i.hasNext();) {
      Element e = (Element) i.next();
      if (name.equals(e.getAttributeValue("name")) && matches(e))
        return e;
    }
    return null;
  }

  private boolean matches(Element e) {
    String type = XmlHelper.getAttribute(e, "type", "text", true).toLowerCase();
    switch (this) {
    case SELECT:
      return e.getAttribute("multiple") == null;
    case MULTI_SELECT:
      return e.getAttribute("multiple") != null;
    case INPUT:
      return !"checkbox".equals(type) && !"radio".equals(type);
    case CHECKBOX:
      return "checkbox".equals(type);
    case RADIO:
      return "radio".equals(type);
    default:
      return true;
    }
  }
}
