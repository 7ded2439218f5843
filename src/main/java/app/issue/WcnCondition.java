package app.issue;

/**
 * Moves a write counter forward to the target: accepted when the current value is older.
 */
public class WcnCondition {
  private final Wcn target;

  public WcnCondition(Wcn target) {
    this.target = target;
  }

  public boolean accepts(Object current) {
    return current == null || ((Wcn) current).compareTo(target) < 0;
  }

  public Wcn getTarget() {
    return target;
  }
}
