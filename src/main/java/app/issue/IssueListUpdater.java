/*
 * Merges issues into a stored issue list. The current list value is copied, merged with the new
 * issues, written to a fresh SessionContext and saved for the list's item. A list without a field
 * context trips an assertion when assertions are enabled, and is otherwise left unchanged.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class IssueListUpdater extends IssueListHandler {
	protected void applyToList(IssueList issueList, List issues) {
		IssueFieldContext context = IssueFieldContext.forList(issueList);
		if (context == null) {
			assert false;
			return;
		}
		FilterOperator listAttr = context.getFields().issueList;
		List oldIssues = Collections15.arrayList((Collection) listAttr.getValue(issueList.getItem()));
		merge(oldIssues, issues);
		SessionContext filter = new SessionContext();
		listAttr.setValue(filter, oldIssues);
		listAttr.save(issueList.getItem(), filter);
	}
}
