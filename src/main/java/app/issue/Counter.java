/*
 * ModelHolder subclass carrying one integer count. The package-private constructor also passes
 * request params to the superclass.
 */
package app.issue;

public class Counter extends ModelHolder {
  int count;

  public Counter(int count) {
    this.count = count;
  }

  Counter(int count, IssueRequestParams params) {
    super(params);
    this.count = count;
  }

  public int getCount() {
    return this.count;
  }
}
