/*
 * A single-method predicate that accepts or rejects an int time value.
 */
package app.issue;

public interface IntFilter {
  boolean accepts(int time);
}
