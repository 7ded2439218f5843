/*
 * Orders create requests by user name, fetching each name through TimeTrackingProvider and
 * comparing with NameComparator.ORDER. compare casts its arguments, so anything other than a
 * CreateRequest fails with ClassCastException.
 */
package app.issue;

import java.util.Comparator;

final class UserNameComparator implements Comparator {
  public int compareIssues(CreateRequest issue1, CreateRequest issue2) {
    String name1 = TimeTrackingProvider.getUserName(issue1);
    String name2 = TimeTrackingProvider.getUserName(issue2);
    return NameComparator.ORDER.compare(name1, name2);
  }

  public int compare(Object o1, Object o2) {
    return compareIssues((CreateRequest) o1, (CreateRequest) o2);
  }
}
