/*
 * Callback taking a request, filter operator and observable sink together.
 */
package app.issue;

public interface ResultHandler2 {
  void handle(Request request, FilterOperator op, ObservableHandle sink);
}
