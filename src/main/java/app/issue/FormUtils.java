package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.jdom.Element;

/**
 * Reads the fields of a web form as a browser would submit them.
 */
class FormUtils {
  /**
   * The values the form would send: named inputs other than buttons and files, check boxes and
   * radio buttons only when checked, the selected options of selects (the first option of a
   * single select with none selected), and text areas. useJSession is accepted for the callers;
   * the session travels in its cookie, not in the fields.
   */
  static AuthToken parseFields(Element form, boolean useJSession) {
    AuthToken fields = AuthToken.create();
    for (Iterator i = form.getDescendants(); i.hasNext();) {
      Object o = i.next();
      if (!(o instanceof Element))
        continue;
      Element e = (Element) o;
      String name = XmlHelper.getAttribute(e, "name", null, false);
      if (name == null || e.getAttribute("disabled") != null)
        continue;
      String tag = e.getName().toLowerCase();
      if ("input".equals(tag)) {
        String type = XmlHelper.getAttribute(e, "type", "text", true).toLowerCase();
        if ("submit".equals(type) || "button".equals(type) || "image".equals(type) || "reset".equals(type)
          || "file".equals(type))
          continue;
        boolean check = "checkbox".equals(type) || "radio".equals(type);
        if (check && e.getAttribute("checked") == null)
          continue;
        fields.add(name, XmlHelper.getAttribute(e, "value", check ? "on" : "", false));
      } else if ("select".equals(tag)) {
        List options = XmlHelper.findElements(e, "option");
        boolean selected = false;
        for (Iterator j = options.iterator(); j.hasNext();) {
          Element option = (Element) j.next();
          if (option.getAttribute("selected") != null) {
            fields.add(name, getOptionValue(option));
            selected = true;
          }
        }
        if (!selected && e.getAttribute("multiple") == null && !options.isEmpty())
          fields.add(name, getOptionValue((Element) options.get(0)));
      } else if ("textarea".equals(tag)) {
        fields.add(name, e.getText());
      }
    }
    return fields;
  }

  /**
   * The values of the select's options, in their order.
   */
  static List getOptionValues(Element select) {
    List values = Collections15.arrayList();
    for (Iterator i = XmlHelper.descendants(select, "option"); i.hasNext();)
      values.add(getOptionValue((Element) i.next()));
    return values;
  }

  private static String getOptionValue(Element option) {
    String value = option.getAttributeValue("value");
    return value != null ? value : XmlHelper.getText(option);
  }

  /**
   * True when the class attribute lists the class.
   */
  static boolean hasClass(Element element, String cssClass) {
    String classes = element.getAttributeValue("class");
    if (classes == null)
      return false;
    for (String c : classes.trim().split("\\s+")) {
      if (c.equals(cssClass))
        return true;
    }
    return false;
  }
}
