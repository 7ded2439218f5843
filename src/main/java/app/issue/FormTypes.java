package app.issue;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Kinds of web forms: a login form asks for a password.
 */
public enum FormTypes {
  LOGIN, OTHER;

  public static FormTypes of(HtmlForm form) {
    for (Iterator ii = XmlHelper.descendants(form.getElement(), "input"); ii.hasNext();) {
      Element input = (Element) ii.next();
      if ("password".equalsIgnoreCase(input.getAttributeValue("type")))
        return LOGIN;
    }
    return OTHER;
  }
}
