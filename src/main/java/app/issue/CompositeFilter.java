package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Parts joined by one operator (AND unless set): matches when all parts match, or with OR when
 * any does.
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

  public List getChildren() {
    return children;
  }

  public boolean matches(ArtifactValue value) {
    boolean any = operator == BoolOperator.OR;
    for (Iterator it = children.iterator(); it.hasNext();) {
      if (((Expression) it.next()).matches(value) == any)
        return any;
    }
    return !any;
  }
}
