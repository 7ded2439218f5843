package app.issue;

/**
 * How the values of a list field are grouped in its form row; the name tells groupings apart.
 */
public class ListGrouping {
  private final String name;

  public ListGrouping(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
