package app.issue;

import org.jdom.Element;

/**
 * Reads the field elements of a saved search's XML.
 */
class XmlFields {
  private XmlFields() {
  }

  /**
   * The name of the field that the element names, as its trimmed text.
   */
  public static String getFieldName(Element field) {
    return XmlHelper.getText(field);
  }
}
