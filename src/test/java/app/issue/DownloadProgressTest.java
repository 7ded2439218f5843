/*
 * Checks DownloadProgressReporter through a ProgressSink that keeps the last fraction and activity
 * text it was given.
 */
package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Synchronize: the progress shown while the issue pages of a search are downloaded.
 */
public class DownloadProgressTest {
  /**
   * -1 stands for no fraction set yet; the zero-total case checks that it stays so.
   */
  private double value = -1;
  private Object activity;
  private final ProgressSink sink = new ProgressSink() {
    public void setProgress(double v, Object a) {
      value = v;
      activity = a;
    }

    public void setActivity(Object a) {
      activity = a;
    }
  };

  @Test
  public void knownTotalGivesClampedFraction() {
    DownloadProgressReporter reporter = new DownloadProgressReporter(sink);
    reporter.setTotal(100);
    reporter.advance(40);
    assertEquals(0.4, value, 1e-6);
    assertEquals("Downloading (40 of 100)", activity);
    // With a known total, update's fraction is scaled by it: 0.5 of 100 shows 50. The fraction 1
    // gives 1.0 and 100 of 100, whatever its last argument.
    reporter.update(0.5f, 0, 0, 20);
    assertEquals("Downloading (50 of 100)", activity);
    reporter.update(1f, 0, 0, 500);
    assertEquals(1.0, value, 1e-6);
    assertEquals("Downloading (100 of 100)", activity);
  }

  @Test
  public void unknownOrZeroTotalShowsBytesOnly() {
    DownloadProgressReporter reporter = new DownloadProgressReporter(sink);
    assertFalse(reporter.isTotalKnown());
    // With no total, the text shows the byte count from update's second argument.
    reporter.update(0.5f, 500, 0, 10);
    assertEquals("Downloading (500 bytes)", activity);
    // A total of zero counts as known but yields no fraction, so advance shows the bare activity
    // and leaves the value at -1.
    reporter.setTotal(0);
    assertTrue(reporter.isTotalKnown());
    reporter.advance(3);
    assertEquals("Downloading", activity);
    assertEquals(-1, value, 0);
  }
}
