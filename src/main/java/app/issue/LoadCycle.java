package app.issue;

import java.util.Arrays;

import org.almworks.util.Collections15;

/**
 * One load of the issues that an IssueLoader2 names, into one view: a search of the issue source
 * for their keys, which runs until it is done or stopped.
 */
class LoadCycle {
  final IssueLoader2 owner;
  final LoadingView view;
  private Matcher2 search;

  LoadCycle(IssueLoader2 owner, LoadingView view) {
    this.owner = owner;
    this.view = view;
  }

  public synchronized void start() {
    String label = owner.names.length == 1 ? owner.names[0] : owner.names.length + " issues";
    view.setLabel(label);
    search = owner.source.createSearchResult(Arrays.asList(owner.names), label);
  }

  public synchronized void stop() {
    if (search != null)
      search.environment.cancel();
  }

  public synchronized LoadedData getData() {
    if (search == null)
      return new LoadedData(Collections15.emptyList(), false);
    // A failed load is over too.
    return new LoadedData(Collections15.arrayList(search.found), search.progress.isDone() || search.progress.getState() == TaskState.FAILED);
  }
}
