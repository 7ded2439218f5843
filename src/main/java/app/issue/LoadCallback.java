/*
 * On refresh, reads the owner's selection for this handle. A non-empty list loads its records and
 * updates selectionInfo, anything else clears the loader, and updateState runs in both cases.
 */
package app.issue;

import java.util.List;

class LoadCallback implements Refreshable {
  final ObservableHandle handle;
  final RecordLoader loader;
  final IssueWorklogModelImpl owner;

  LoadCallback(IssueWorklogModelImpl issueWorklogModelImpl, ObservableHandle handle, RecordLoader viewLoader) {
    owner = issueWorklogModelImpl;
    this.handle = handle;
    loader = viewLoader;
  }

  @Override
  public void refresh() {
    List selection = (List) owner.selectionModel.getValue(handle);
    owner.hasSelection = selection != null && !selection.isEmpty();
    if (owner.hasSelection) {
      owner.loadRecords(loader, selection);
      owner.selectionInfo = owner.describe(selection);
    } else {
      loader.clear();
    }
    owner.updateState();
  }
}
