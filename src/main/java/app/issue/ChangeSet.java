/*
 * Records one project together with the items added to it and the items removed from it. A null
 * collection stays null instead of becoming an empty list, so callers must handle both.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class ChangeSet extends BaseMarker {
	private final IssueField project;
	private final List addedItems;
	private final List removedItems;

	ChangeSet(IssueField p, Collection added, Collection removed) {
		project = p;
		addedItems = added == null ? null : Collections15.arrayList(added);
		removedItems = removed == null ? null : Collections15.arrayList(removed);
	}

	public IssueField getProject() {
		return project;
	}

	public List getAdded() {
		return addedItems;
	}

	public List getRemoved() {
		return removedItems;
	}
}
