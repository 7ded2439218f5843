package app.issue;

import java.util.List;

/**
 * Builds a Constraint from a list of contexts. Subclasses decide how.
 */
abstract class CuffBuilder {
  public abstract Constraint build(List contexts);
}
