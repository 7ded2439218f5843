package app.issue;

/**
 * A pair of values, such as an editor component and the flag that goes with it; either may be null.
 */
public class ComponentPair<A, B> extends Pair<A, B> {
  protected ComponentPair(A first, B second) {
    super(first, second);
  }

  public static <A, B> ComponentPair<A, B> of(A first, B second) {
    return new ComponentPair<A, B>(first, second);
  }

  public static <A, B> ComponentPair<A, B> create(A first, B second) {
    return of(first, second);
  }
}
