package app.issue;

import org.almworks.util.Util;

/**
 * Reads the link type name in one direction, chosen by forward.
 */
class LinkTypeField extends ProjectTask {
  private final boolean forward;
  private LinkTypeRegistry resolver;

  public LinkTypeField(boolean forward) {
    super("LinkType." + (forward ? "forward" : "backward"));
    this.forward = forward;
  }

  @Override
  public void init(IssueFieldContext context) {
    // The resolver is only set here, so init must run before formatLink or readValue.
    this.resolver = context.linkTypes.get();
  }

  public String formatLink(ArtifactValue issue) {
    return this.resolver.getNameOf(issue, this.forward);
  }

  @Override
  public boolean equalValues(String s, String s1) {
    return Util.equals(s, s1);
  }

  @Override
  public Object readValue(ArtifactValue issue) {
    return formatLink(issue);
  }
}
