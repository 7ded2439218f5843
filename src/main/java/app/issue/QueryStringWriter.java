/*
 * Turns each kind of search filter into query parameters appended to a StringBuilder through
 * CookieUtil.appendParam, one visit method per filter kind. Each visit returns null and writes
 * nothing for a field it does not handle: the assert fires when assertions are on, otherwise the
 * call returns silently. Collection filters write one parameter per item, so a repeated name
 * carries several values.
 */
package app.issue;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Log;

final class QueryStringWriter implements Visitor<Void, StringBuilder> {
  public Void visit(ReloadContext dsu, StringBuilder builder) {
    IssueField field = dsu.getUser();
    String dateParam;
    // Only created, updated, due and resolved dates map to a parameter name, which then gets a
    // :next or :previous suffix.
    if (field == IssueField.CREATED) dateParam = "created";
    else if (field == IssueField.UPDATED) dateParam = "updated";
    else if (field == IssueField.DUE) dateParam = "duedate";
    else if (field == IssueField.RESOLVED) dateParam = "resolutiondate";
    else {
      assert false : field;
      return null;
    }
    SearchDirection stage = dsu.getProject();
    dateParam += ":" + (stage == SearchDirection.SEARCH_BEFORE ? "next" : "previous");
    Date dateValue = dsu.getDate();
    assert dateValue != null : dsu;
    // Whole days between the date and now, truncated toward zero, then moved one day further in
    // the search direction. Example: a date 2.5 days ahead gives 2, which SEARCH_BEFORE raises to
    // 3 and writes as created:next with value 3d; 1.5 days back gives -1, which SEARCH_AFTER
    // lowers to -2.
    int value = (int) ((dateValue.getTime() - System.currentTimeMillis()) / 86400000L);
    if (stage == SearchDirection.SEARCH_BEFORE) value++;
    else value--;
    CookieUtil.appendParam(builder, dateParam, value + "d");
    return null;
  }

  public Void visit(FieldKeyHolder v, StringBuilder builder) {
    IssueField field = v.getField();
    String resString;
    if (field == IssueField.RESOLUTION || field == IssueField.RESOLUTION_ID) resString = "resolution";
    else if (field == IssueField.LIST_COMPONENTS) resString = "component";
    else if (field == IssueField.LIST_FIXED_VERSION) resString = "fixfor";
    else if (field == IssueField.LIST_VERSIONS) resString = "version";
    else {
      assert false : field;
      return null;
    }
    // Writes the mapped name with the fixed value -1.
    CookieUtil.appendParam(builder, resString, "-1");
    return null;
  }

  public Void visit(ChangeSet event, StringBuilder builder) {
    IssueField field = event.getProject();
    String fieldParam;
    if (field == IssueField.LIST_COMPONENTS) fieldParam = "component";
    else if (field == IssueField.LIST_FIXED_VERSION) fieldParam = "fixfor";
    else if (field == IssueField.LIST_VERSIONS) fieldParam = "version";
    else {
      assert false : field;
      return null;
    }
    List items = event.getAdded();
    assert items != null;
    // An empty added list writes one -1 value; otherwise each id is its own parameter, so ids 10
    // and 12 for fix versions give two fixfor parameters.
    if (items.size() == 0) CookieUtil.appendParam(builder, fieldParam, "-1");
    else {
      for (Iterator iterator = items.iterator(); iterator.hasNext();) {
        Integer id = (Integer) iterator.next();
        CookieUtil.appendParam(builder, fieldParam, Integer.toString(id.intValue()));
      }
    }
    return null;
  }

  public Void visit(ItemCollectionResult mv, StringBuilder builder) {
    String field = JiraConstants.getParamName(mv.getResult());
    // A result type with no known parameter name writes nothing and only logs a warning.
    if (field != null)
      appendAll(builder, field, mv.getItems());
    else
      Log.warn("cannot build precise query");
    return null;
  }

  public Void visit(TextFieldsFilter tf, StringBuilder builder) {
    // The text is always written; each searched field then adds its own flag set to true.
    CookieUtil.appendParam(builder, "query", tf.getText());
    Set fields = tf.getFields();
    if (fields.contains(IssueField.SUMMARY)) CookieUtil.appendParam(builder, "summary", "true");
    if (fields.contains(IssueField.DESCRIPTION)) CookieUtil.appendParam(builder, "description", "true");
    if (fields.contains(IssueField.LIST_COMMENTS)) CookieUtil.appendParam(builder, "body", "true");
    if (fields.contains(IssueField.ENVIRONMENT)) CookieUtil.appendParam(builder, "environment", "true");
    return null;
  }

  public Void visit(FilterRef ref, StringBuilder result) {
    String type;
    IssueField ift = ref.getFilterType();
    if (ift == IssueField.REPORTER_USER) type = "reporter";
    else if (ift == IssueField.ASSIGNEE_USER) type = "assignee";
    else {
      assert false : ref;
      return null;
    }
    SearchTarget src = ref.getSource();
    String target;
    assert src != null;
    // EMPTY depends on the role: unassigned for assignee, issue_no_reporter for reporter. The
    // select parameter is the role name plus Select, followed by a parameter carrying the name
    // itself.
    switch (src) {
    case EMPTY: target = ift == IssueField.ASSIGNEE_USER ? "unassigned" : "issue_no_reporter"; break;
    case CURRENT: target = "issue_current_user"; break;
    case USER: target = "specificuser"; break;
    case GROUP: target = "specificgroup"; break;
    default: assert false : src; return null;
    }
    CookieUtil.appendParam(result, type + "Select", target);
    String name = ref.getName();
    assert name != null : ref;
    CookieUtil.appendParam(result, type, name);
    return null;
  }

  public Void visit(SingleTypeFilter spec, StringBuilder result) {
    IssueField field = spec.getType();
    String fieldParam;
    if (field == IssueField.LIST_FIXED_VERSION) fieldParam = "fixfor";
    else if (field == IssueField.LIST_VERSIONS) fieldParam = "version";
    else {
      assert false : field;
      return null;
    }
    // Writes the mapped name with the fixed value -2.
    CookieUtil.appendParam(result, fieldParam, "-2");
    return null;
  }

  public Void visit(ParallelStringArray params, StringBuilder builder) {
    for (int i = 0; i < params.getCount(); i++) {
      String name = params.getKey(i);
      String value = params.getValue(i);
      // A pair with a null name or value is skipped with a warning; the remaining pairs are still
      // written.
      if (name != null && value != null) CookieUtil.appendParam(builder, name, value);
      else {
        assert false : name + " " + value;
        Log.warn("cannot build search: " + name + " " + value);
      }
    }
    return null;
  }

  private void appendAll(StringBuilder query, String paramName, Collection options) {
    for (Iterator iterator = options.iterator(); iterator.hasNext();) {
      Object item = iterator.next();
      // Null options are skipped and logged; others are written through toString.
      if (item != null)
        CookieUtil.appendParam(query, paramName, item.toString());
      else
        Log.warn("null option for " + paramName);
    }
  }
}
