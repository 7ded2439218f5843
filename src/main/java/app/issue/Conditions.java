package app.issue;

import java.util.function.Predicate;

/**
 * Conditions that a value is waited on for.
 */
public class Conditions {
  public static Predicate isEqual(Object expected) {
    return Predicate.isEqual(expected);
  }
}
