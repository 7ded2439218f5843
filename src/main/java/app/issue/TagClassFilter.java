package app.issue;

import org.jdom.Element;

/**
 * Accepts the elements with the given name whose class attribute holds the given class.
 */
class TagClassFilter extends AbstractFilter {
  private final String tag;
  private final String cssClass;

  TagClassFilter(String tag, String cssClass) {
    this.tag = tag;
    this.cssClass = cssClass;
  }

  public boolean accepts(Object item) {
    return item instanceof Element && tag.equalsIgnoreCase(((Element) item).getName())
      && FormUtils.hasClass((Element) item, cssClass);
  }
}
