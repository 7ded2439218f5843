/*
 * When issues change, refreshes the index row of each changed issue found in the data store and
 * skips the rest. Interruption is wrapped in an unchecked exception.
 */
package app.issue;

import java.util.Iterator;
import java.util.Set;

import org.almworks.util.RuntimeInterruptedException;

class RemovalListener extends IssueChangeAdapter {
  final ItemIndex index;

  RemovalListener(ItemIndex index) {
    this.index = index;
  }

  public void onIssuesChanged(IssueSession session, Set issues, IssueChangeEvent issueEvent) {
    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      FieldValue issue = (FieldValue) ii.next();
      int row = index.dataStore.indexOf(issue);
      if (row >= 0) {
        try {
          index.refreshRow(row);
        } catch (InterruptedException e) {
          throw new RuntimeInterruptedException(e);
        }
      }
    }
  }
}
