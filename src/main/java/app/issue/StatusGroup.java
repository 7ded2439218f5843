package app.issue;

/**
 * A named group of versions, such as released versions, with its place among the groups.
 */
class StatusGroup {
  private final String name;
  private final int order;

  StatusGroup(String name, int order) {
    this.name = name;
    this.order = order;
  }

  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  public String toString() {
    return name;
  }
}
