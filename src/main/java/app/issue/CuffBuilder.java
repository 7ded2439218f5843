package app.issue;

import java.util.List;

/**
 * Builds a QueryConstraint from a list of contexts. Subclasses decide how.
 */
abstract class CuffBuilder {
  public abstract QueryConstraint build(List contexts);
}
