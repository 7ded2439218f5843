/*
 * Each call builds a fresh IssueFilterBinding from the selection's items. bind attaches it to a
 * viewer for a lifespan, and filter applies its computed filter once to a list.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.detach.Lifespan;

class FilterProvider implements SortOrder {
	final IssueTypeEditor source;

	FilterProvider(IssueTypeEditor source) {
		this.source = source;
	}

	public FilterResult bind(Lifespan life, FilterResult viewer, IssueSelection selection) {
		Collection artifacts = selection.getItems();
		IssueFilterBinding task = new IssueFilterBinding(this, selection, artifacts);
		return task.bind(life, viewer);
	}

	public List filter(List list, IssueSelection selection) {
		Collection artifacts = selection.getItems();
		IssueFilterBinding task = new IssueFilterBinding(this, selection, artifacts);
		AbstractFilter predicate = task.computeFilter();
		// A null filter means no filtering, so the input list is returned as is.
		if (predicate == null)
			return list;
		return predicate.filter(list);
	}
}
