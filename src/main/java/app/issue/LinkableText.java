package app.issue;

import java.util.List;
import java.util.regex.Matcher;

import org.almworks.util.Collections15;

/**
 * A shown text and the regions of it that are links.
 */
public class LinkableText {
  private final String text;
  private final List<TextRegion> regions = Collections15.arrayList();

  public LinkableText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /**
   * A new region over the part of the text that the matcher last found.
   */
  public TextRegion createRegion(Matcher matcher) {
    TextRegion region = new TextRegion(matcher.start(), matcher.end(), matcher.group());
    regions.add(region);
    return region;
  }

  public List<TextRegion> getRegions() {
    return regions;
  }
}
