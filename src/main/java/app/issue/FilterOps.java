package app.issue;

import java.util.List;

/**
 * Stand-in for the host program's filter pipeline, which joins a query with the connection's
 * constraints and rewrites it step by step (field mapping, date order, the include and exclude
 * passes) before the connector resolves it for the server. This back end keeps none of those
 * steps: the constraints and steps are taken and the query goes on as it is; FilterBuilder brings
 * it into the form that the resolver reads.
 */
public class FilterOps {
  public static final FilterOps EXCLUDE = new FilterOps("exclude");
  public static final FilterOps INCLUDE = new FilterOps("include");

  private final String name;

  protected FilterOps(String name) {
    this.name = name;
  }

  public static FilterBuilder combine(FilterBuilder builder, List constraints) {
    return builder;
  }

  public static FilterBuilder combine(FilterBuilder builder, Constraint[] constraints) {
    return builder;
  }

  public static FilterBuilder combine(FilterBuilder builder, FilterOps step) {
    return builder;
  }

  public String toString() {
    return name;
  }
}
