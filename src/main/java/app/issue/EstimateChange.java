package app.issue;

/**
 * A remaining estimate for an issue, in seconds, that tracked work is set against.
 */
public class EstimateChange {
  private final int seconds;

  private EstimateChange(int seconds) {
    this.seconds = seconds;
  }

  public static EstimateChange of(Integer seconds) {
    return new EstimateChange(seconds.intValue());
  }

  public int getSeconds() {
    return seconds;
  }
}
