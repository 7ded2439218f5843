package app.issue;

/**
 * A filter part of a kind that cannot be told to the server, kept in place of the part itself.
 */
public class Unresolved implements FilterResult {
  private final FilterResult part;

  public Unresolved(FilterResult part) {
    this.part = part;
  }

  public String toString() {
    return "unresolved(" + part + ")";
  }
}
