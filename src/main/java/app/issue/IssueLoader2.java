/*
 * Loads issues for a set of issue names from an issue source, keeping one LoadCycle per loading
 * view as a view attribute: load stores and starts a cycle, unload stops and clears it, and
 * getData reads its data.
 */
package app.issue;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class IssueLoader2 implements SubtaskLoader {
  private static final TypedKey loaderKey = TypedKey.create("loader");

  final String[] names;

  final IssueSource source;

  public IssueLoader2(String[] names, IssueSource source) {
    this.names = (String[]) Collections15.arrayCopy(names);
    this.source = source;

  }

  public IssueLoader2(String string, IssueSource source) {
    this.names = new String[] {string};
    this.source = source;
  }

  @Override
  public void unload(LoadingView reloader) {
    LoadCycle cycle = (LoadCycle) reloader.getAttribute(loaderKey);
    if (cycle != null) {
      cycle.stop();
      reloader.setAttribute(loaderKey, null);
    }
  }

  @Override
  public void load(LoadingView reloader) {
    LoadCycle cycle = new LoadCycle(this, reloader);
    reloader.setAttribute(loaderKey, cycle);
    cycle.start();
  }

  @Override
  public LoadedData getData(LoadingView reloader) {
    LoadCycle cycle = (LoadCycle) reloader.getAttribute(loaderKey);
    // load must have run for this view first, because the cycle attribute is read here without a
    // null check.
    return cycle.getData();
  }

  /**
   * addListener, removeListener and getModel map onto load, unload and getData for the same view.
   */
  public void addListener(LoadingView view) {
    load(view);
  }

  public void removeListener(LoadingView view) {
    unload(view);
  }

  public LoadedData getModel(LoadingView view) {
    return getData(view);
  }
}
