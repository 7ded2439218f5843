package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.jdom.Element;

public abstract class ElementValuesResolver extends CuffBuilder {
  protected final ColumnSpec column;
  final ResolverSet owner;

  public ElementValuesResolver(ResolverSet context, ColumnSpec field) {
    owner = context;
    column = field;
  }

  /**
   * Each resolved item is a pair whose second value is an Element. All values go into one list,
   * and an empty result throws ResolveException.
   */
  @Override
  public Constraint build(List resolved) {
    IssueValues2 values = owner.valueFactory.getBinding(column);
    
    List matches = Collections15.arrayList();
    for (Object r : resolved) {
      ComponentPair p = (ComponentPair) r;
      collectValues((Element) p.getSecond(), matches);
    }
    if (matches.size() == 0) {
      throw new ResolveException("no resolvable values: " + resolved);
    }
    SessionContext sessionContext = new SessionContext();
    sessionContext.put(IssueValues2.VALUES_KEY, matches);
    return new ValuesQueryConstraint(values, sessionContext);
  }

  /**
   * Appends the element's values to result.
   */
  protected abstract void collectValues(Element element, List result);
}
