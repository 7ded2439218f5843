package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Text for a cell, made of segments that may each have their own color. Plain text goes to the
 * first segment.
 */
public class TextCanvas {
  private final List segments = Collections15.arrayList();

  public TextCanvas() {
    segments.add(new TextSegment());
  }

  public void appendText(String text) {
    ((TextSegment) segments.get(0)).appendText(text);
  }

  public TextSegment addSegment() {
    TextSegment segment = new TextSegment();
    segments.add(segment);
    return segment;
  }

  public List getSegments() {
    return segments;
  }
}
