/*
 * Value key for an issue's link type name in one direction. The direction, forward or backward, is
 * chosen at construction and becomes part of the key name. Names come from the link tree obtained
 * in setup; readValue returns formatLink, and values are compared with Util.equals.
 */
package app.issue;

import org.almworks.util.Util;

class LinkTypeField extends AbstractValueFieldKey<String> {
  private final boolean forward;
  private LinkTypeRegistry resolver;

  public LinkTypeField(boolean forward) {
    super("LinkType." + (forward ? "forward" : "backward"));
    this.forward = forward;
  }

  @Override
  public void setup(IssueFieldContext context) {
    // The resolver is only set here, so setup must run before formatLink or readValue.
    this.resolver = context.linkManager.getLinkTree();
  }

  public String formatLink(ArtifactValue issue) {
    return this.resolver.getNameOf(issue, this.forward);
  }

  @Override
  public boolean valuesEqual(String s, String s1) {
    return Util.equals(s, s1);
  }

  @Override
  public Object readValue(ArtifactValue issue) {
    return formatLink(issue);
  }
}
