package app.issue;

/**
 * Makes the search filters on link attributes.
 */
public class LinkFilterFactory {
  private LinkFilterFactory() {
  }

  public static LinkFilter create(Artifact attribute, FieldValue target) {
    return new LinkFilter(attribute, target);
  }
}
