/*
 * On detach, replaces the owner view's source with ValueSource.EMPTY.
 */
package app.issue;

import org.almworks.util.detach.Detach;

class SourceResetDetach extends Detach {
  final IssueWorklogModelImpl owner;

  SourceResetDetach(IssueWorklogModelImpl issueWorklogModelImpl) {
    owner = issueWorklogModelImpl;
  }

  protected void doDetach() {
    owner.view.setSource(ValueSource.EMPTY);
  }
}
