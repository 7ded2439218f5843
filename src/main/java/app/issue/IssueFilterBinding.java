/*
 * Builds a row filter from the set of ids collected for the given issue keys. bind wraps the
 * result in a wrapper that starts with the empty filter, listens to each key's connection
 * invalidator for the lifespan and schedules a RefreshRunnable in the background. Each refresh
 * recomputes the id set and replaces the wrapper's filter only when that set changed.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

class IssueFilterBinding implements Refreshable {
  final FilterProvider owner;
  private final List entries;
  private final Set issueKeys;
  private FilterWrapper wrapper;
  private Set selectedIds;
  private static final boolean assertionsDisabled = !IssueTypeEditor.class.desiredAssertionStatus();

  public IssueFilterBinding(FilterProvider owner, IssueSelection selection, Collection keys)
  {
    this.owner = owner;
    entries = Collections15.arrayList();
    issueKeys = Collections15.hashSet();
    selectedIds = null;

    for (Iterator i = keys.iterator(); i.hasNext();) {
      Artifact key = (Artifact) i.next();
      // One loader per key in iteration order, while issueKeys holds the keys without duplicates.
      entries.add(new ResolvedSetLoader(this, selection, key));
      issueKeys.add(key);
    }
  }

  public FilterResult bind(Lifespan life, FilterResult result) {
    wrapper = FilterWrapper.create(life, result, AbstractFilter.empty());
    Iterator iter = issueKeys.iterator();
    while (iter.hasNext()) {
      Artifact key = (Artifact) iter.next();
      JiraDependencyCache conn = IssueTypeEditor.findJiraConnection(key);
      if (conn != null)
        conn.getInvalidator().addListener(life, this);
    }
    // Returns the wrapper before any id set is computed, so it holds the empty filter until a
    // refresh sets one.
    BackgroundExecutor.SHARED.execute(new RefreshRunnable(this));
    return wrapper;
  }

  @Override
  public void refresh() {
    Bootstrap.checkThread();
    // refresh needs bind to have run first. Otherwise it asserts, or returns without effect when
    // assertions are off.
    if (wrapper == null) {
      if (!assertionsDisabled) throw new AssertionError();
      return;
    }

    AbstractFilter result = computeFilter();
    if (result != null) {
      wrapper.setFilter(result);
    }
  }

  public AbstractFilter computeFilter() {
    FieldSetProvider provider = new FieldSetProvider(this);
    Set result = Sets.toSet(provider.collectList(entries));
    AbstractFilter value = null;
    // selectedIds starts as null, so the first call always yields a filter. Later calls return
    // null when the set is unchanged, and refresh then keeps the current filter.
    if (!result.equals(selectedIds)) {
      selectedIds = result;
      value = new ValidRowFilter(this);
    }
    return value;
  }

  final boolean isIssueListed(ColumnValue result) {
    return issueKeys.contains(result.getArtifact());
  }

  final boolean matchesFilter(ColumnValue result) {
    // An empty id set matches every row.
    return selectedIds.isEmpty() || selectedIds.contains(result.getId());
  }
}
