/*
 * List field for comment revisions that compares lists with Revision.sameRevisions and saves a
 * session's list back into the handle.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class CommentsField extends AbstractListField {
	public CommentsField() {
		super("comments");
	}

	@Override
	protected boolean isSameValue(List rawValue, List readValue) {
		return Revision.sameRevisions(rawValue, readValue);
	}

	public void save(ObservableHandle ic, SessionContext context, FilterOperator binding) {
		List value = (List) getValue(context);
		// When the handle already holds an equal list, nothing is written and no change is
		// announced.
		if (Util.equals(getValue(ic), value))
			return;
		List result = Collections15.arrayList(value.size());
		// Deleted revisions are dropped, and each kept revision is stored as its copy().
		for (Iterator ii = value.iterator(); ii.hasNext();) {
			Revision revision = (Revision) ii.next();
			if (!revision.isDeleted())
				result.add(revision.copy());
		}
		setCurrent(ic, result);
		ic.notifyChanged(binding);
	}
}
