package app.issue;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Reads the forms of a web page and turns form data into request parameters.
 */
public class FormParser {
  public static final FormParser SERIALIZER = new FormParser();

  /**
   * The first form of the page that has an action and that the filter accepts, or null.
   */
  public static HtmlForm findFormField(Element root, AbstractFilter filter) {
    for (Iterator ii = XmlHelper.descendants(root, "form"); ii.hasNext();) {
      String action = ((Element) ii.next()).getAttributeValue("action");
      if (action == null || action.length() == 0)
        continue;
      HtmlForm form = HtmlForm.findByAction(root.getDocument(), action, false);
      if (form != null && filter.accepts(form))
        return form;
    }
    return null;
  }

  /**
   * The parameters of a list of ComponentPairs of name and value, in their order.
   */
  public AuthToken encode(List pairs) {
    AuthToken parameters = AuthToken.create();
    for (Iterator ii = pairs.iterator(); ii.hasNext();) {
      ComponentPair pair = (ComponentPair) ii.next();
      parameters.add(pair.getFirst(), pair.getSecond());
    }
    return parameters;
  }
}
