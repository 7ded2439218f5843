package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.almworks.util.Collections15;

/**
 * The conditions of a query over the local store, in the order added: each names an attribute
 * and a value that the items must have, or with include false must not have.
 */
public class IssueTree {
  private final List myTerms = Collections15.arrayList();
  private final List myConstraints = Collections15.arrayList();

  public synchronized void add(Object attribute, Object value, boolean include) {
    myTerms.add(new Object[] {attribute, value, Boolean.valueOf(include)});
  }

  /**
   * A condition that the items' values must match besides the terms.
   */
  public synchronized void addConstraint(Expression constraint) {
    myConstraints.add(constraint);
  }

  /**
   * True when the values match every condition added by addConstraint.
   */
  public synchronized boolean matches(ArtifactValue value) {
    for (int i = 0; i < myConstraints.size(); i++)
      if (!((Expression) myConstraints.get(i)).matches(value))
        return false;
    return true;
  }

  /**
   * The values that the items must have for the field, in the order of the items' ids; null when
   * the tree does not restrict the field.
   */
  public synchronized SortedSet getProjects(Object field) {
    SortedSet result = null;
    for (Iterator ii = myTerms.iterator(); ii.hasNext();) {
      Object[] term = (Object[]) ii.next();
      if (!field.equals(term[0]) || !((Boolean) term[2]).booleanValue())
        continue;
      if (result == null)
        result = new TreeSet(Artifact.ORDER);
      result.add(term[1]);
    }
    return result;
  }

  /**
   * The conditions, each an array of attribute, value and include flag.
   */
  public synchronized List getTerms() {
    return Collections15.arrayList(myTerms);
  }

  /**
   * A tree of the same conditions, which more may be added to without changing this one.
   */
  public synchronized IssueTree copy() {
    IssueTree copy = new IssueTree();
    copy.myTerms.addAll(myTerms);
    copy.myConstraints.addAll(myConstraints);
    return copy;
  }
}
