/*
 * Exposes JDOM nodes through ValueAccessor: elements supply their name, full content list, parent
 * element and full text, text nodes supply their text as display name, and child lookups go
 * through XmlHelper. Only elements are editable and only text nodes deletable; one shared INSTANCE
 * serves all callers.
 */
package app.issue;

import java.util.List;

import org.jdom.Element;
import org.jdom.Parent;
import org.jdom.Text;

public class XmlElementAdapter extends ValueAccessor {
  public static final XmlElementAdapter INSTANCE = new XmlElementAdapter();

  @Override
  public String getKey(Object node) {
    return ((Element) node).getName();
  }

  @Override
  public String createLink(Object parent, String parentKey, String key) {
    return XmlHelper.getChildText((Element) parent, parentKey, key, true);
  }

  @Override
  public Object createItem(Object parent, String binding, String id, String title) {
    return XmlHelper.findChild((Element) parent, binding, id, title, true);
  }

  @Override
  public List getChildren(Object node) {
    // getContent includes text and other non-element nodes, not just child elements.
    return ((Element) node).getContent();
  }

  @Override
  public boolean isEditable(Object node) {
    return node instanceof Element;
  }

  @Override
  public Object getParent2(Object node) {
    Parent p = ((Element) node).getParent();
    // A root element's parent is the Document, so null is returned for it.
    return (Object) p instanceof Element ? p : null;
  }

  @Override
  public boolean isDeletable(Object node) {
    return node instanceof Text;
  }

  @Override
  public String getDisplayName(Object node) {
    return ((Text) node).getText();
  }

  @Override
  public String getDescription(Object node) {
    return XmlHelper.getFullText((Element) node);
  }
}
