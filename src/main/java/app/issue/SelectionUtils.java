package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Fills the sessions of field groups for the selected issue.
 */
class SelectionUtils {
  /**
   * Puts into the session, under the operator, the custom fields among the keys that the issue
   * has a value for, in the order of the keys.
   */
  static void apply(FilterOperator filters, JiraConnection connection, SessionContext session, Set keys,
    IssueFields2 issue)
  {
    List shown = Collections15.arrayList();
    Artifact item = issue.getItem();
    ArtifactValue values = item == null ? null : item.getHistory().getCurrent();
    CustomFieldManager fields = connection.getRequestState();
    for (Iterator it = keys.iterator(); it.hasNext();) {
      ConfiguredField field = fields.getField((String) it.next());
      if (field != null && values != null && values.get(field.getKey2()) != null)
        shown.add(field);
    }
    filters.setValue(session, shown);
  }
}
