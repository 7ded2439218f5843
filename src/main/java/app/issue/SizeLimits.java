package app.issue;

import java.awt.Dimension;

/**
 * The smallest and the largest size a component may take.
 */
public final class SizeLimits {
  private final Dimension min;
  private final Dimension max;

  public SizeLimits(Dimension min, Dimension max) {
    this.min = min;
    this.max = max;
  }

  /**
   * The size kept within the limits.
   */
  public Dimension limit(Dimension size) {
    return new Dimension(Math.max(min.width, Math.min(max.width, size.width)),
      Math.max(min.height, Math.min(max.height, size.height)));
  }
}
