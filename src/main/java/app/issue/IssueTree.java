package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The conditions of a query over the local store, in the order added: each names an attribute
 * and a value that the items must have, or with include false must not have.
 */
public class IssueTree {
  private final List myTerms = Collections15.arrayList();

  public synchronized void add(Object attribute, Object value, boolean include) {
    myTerms.add(new Object[] {attribute, value, Boolean.valueOf(include)});
  }

  /**
   * The conditions, each an array of attribute, value and include flag.
   */
  public synchronized List getTerms() {
    return Collections15.arrayList(myTerms);
  }
}
