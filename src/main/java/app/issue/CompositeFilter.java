package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Parts of a search filter joined by one operator (AND unless set). Locally it matches when all
 * its condition parts match, or with OR when any does.
 */
public class CompositeFilter implements FilterResult, Expression {
  private final List children = Collections15.arrayList();
  private BoolOperator operator = BoolOperator.AND;

  public void add(BoolOperator operator) {
    this.operator = operator;
  }

  public void add(Expression child) {
    children.add(child);
  }

  public void add(FilterResult child) {
    children.add(child);
  }

  public List getChildren() {
    return children;
  }

  public BoolOperator getOperator() {
    return operator;
  }

  public boolean matches(ArtifactValue value) {
    boolean any = operator == BoolOperator.OR;
    for (Iterator it = children.iterator(); it.hasNext();) {
      Object child = it.next();
      if (child instanceof Expression && ((Expression) child).matches(value) == any)
        return any;
    }
    return !any;
  }
}
