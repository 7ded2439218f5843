/*
 * Holds a filter's IssueField type, its name and the SearchTarget it came from, in final fields
 * set once by the constructor and read only through getters.
 */
package app.issue;

public class FilterRef extends BaseMarker {
  private final IssueField filterType;
  private final SearchTarget source;
  private final String name;

  public FilterRef(IssueField filterType, String name, SearchTarget source) {
    this.filterType = filterType;
    this.name = name;
    this.source = source;
  }

  public IssueField getFilterType() {
    return filterType;
  }

  public String getName() {
    return name;
  }

  public SearchTarget getSource() {
    return source;
  }
}
