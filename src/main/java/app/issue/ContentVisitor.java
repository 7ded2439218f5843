package app.issue;

import org.gjt.xpp.XmlNode;

/**
 * Steers XmlUtil.appendContent: sees each text piece and decides which elements to descend.
 */
public interface ContentVisitor {
  void visitText(StringBuffer buffer, Object content, String normalized, ContentContext context);

  /**
   * Whether to descend into the node.
   */
  boolean enterNode(StringBuffer buffer, XmlNode node, ContentContext context);

  void exitNode(StringBuffer buffer, XmlNode node, ContentContext context);
}
