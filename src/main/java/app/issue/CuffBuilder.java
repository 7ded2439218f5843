package app.issue;

import java.util.List;

/**
 * Builds a Cuff from a list of contexts. Subclasses decide how.
 */
abstract class CuffBuilder {
  public abstract Cuff build(List contexts);
}
