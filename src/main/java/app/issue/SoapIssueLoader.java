/*
 * Loads issues one key at a time through a remote getIssue call, turns each result into an
 * IssueBuilder with numeric ids and list fields normalized, and reports every key as finished or
 * skipped. Comments are fetched with a second call when the requested format includes them and the
 * builder has no comment list.
 */
package app.issue;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class SoapIssueLoader extends SoapTask {
  private final IssueFetchTask query;

  public SoapIssueLoader(ProjectContext config, IssueFetchTask query) {
    super(config, query.getContext());
    this.query = query;
  }

  @Override
  protected void perform() {
    // Comments are wanted only for the SOAP_WITH_COMMENTS format.
    boolean includeComments = query.getResult() == FeedFormat.SOAP_WITH_COMMENTS;
    // The query's remaining issues are a collection of issue keys; the cast is unchecked.
    Collection<String> keys = (Collection<String>) query.getRemainingIssues();
    for (String key : keys) {
      IssueValues issue;
      try {
        issue = (IssueValues) invoke("getIssue", IssueValues.class, key);
      } catch (RemoteApiDisabledException e) {
        return;
      }
      // A null result means the server has no such issue, and the key is skipped.
      if (issue != null) {
        issue.initialize();
        IssueBuilder builder = buildIssue(issue);
        if (includeComments && !builder.has(IssueField.LIST_COMMENTS)) {
          Worklog[] comments = getComments(key);
          if (comments != null)
            addComments(builder, comments);
        }
        query.finishIssue(key, builder);
      } else {
        Log.warn("no such issue: " + key);
        query.skipIssue(key);
      }
    }
  }

  /**
   * Adds all of the comments or none of them: one comment without a body or timestamp drops the
   * whole list. Each added comment gets a sequential generated id, starting at 0 in array order.
   */
  private void addComments(IssueBuilder builder, Worklog[] commentArray) {
    // all comments must have both timestamp and body
    for (Worklog worklog : commentArray) {
      String body = (String) worklog.get(Worklog.bodyKey);
      Date timestamp = worklog.getTimePerformed();
      if (body == null || timestamp == null) {
        Log.warn("invalid comment " + worklog);
        return;
      }
    }

    int generatedId = 0;
    for (Worklog worklog : commentArray) {
      String body = (String) worklog.get(Worklog.bodyKey);
      Date timestamp = worklog.getTimePerformed();
      String username = (String) worklog.get(Worklog.usernameKey);
      String type = (String) worklog.get(Worklog.levelKey);
      String group = (String) worklog.get(Worklog.roleLevelKey);
      // An id that is missing or not a number becomes -1.
      int id = Util.toInt((String) worklog.get(Worklog.idKey), -1);
      String editor = (String) worklog.get(Worklog.updateAuthorKey);
      Date edited = (Date) worklog.get(Worklog.updatedKey);
      builder.addComment(id, username, timestamp, type, group, type, body, editor, edited, generatedId++);
    }
  }

  @Override
  protected void prepare() {
  }

  private Worklog[] getComments(String key) {
    return (Worklog[]) invoke("getComments", Worklog[].class, key);
  }

  @Override
  public String toString() {
    return "soap(" + query + ")";
  }

  /**
   * Drops the project, custom-field, comment and link fields from the response. It turns the
   * numeric id strings into ints and flattens version and component arrays into lists of names.
   * Votes are narrowed from long to int.
   */
  private IssueBuilder buildIssue(IssueValues values) {
    IssueBuilder builder = new IssueBuilder(values);
    builder.remove(IssueField.PROJECT);
    builder.remove(IssueField.PROJECT_ID);
    builder.remove(IssueField.PROJECT_KEY);
    copyIntValue(builder, IssueValues.defaultKey, IssueField.KEY_ID);
    copyIntValue(builder, IssueValues.typeKey, IssueField.TYPE_ID);
    copyIntValue(builder, IssueValues.resolutionKey, IssueField.RESOLUTION_ID);
    copyIntValue(builder, IssueValues.statusKey, IssueField.STATUS_ID);
    copyIntValue(builder, IssueValues.priorityKey, IssueField.PRIORITY_ID);
    Long votes = (Long) builder.get(IssueValues.votesKey);
    if (votes != null) {
      builder.put(IssueField.VOTES, (int) (long) votes);
    }
    copyListValues(builder, IssueValues.affectsVersionsKey, IssueField.LIST_VERSIONS);
    copyListValues(builder, IssueValues.fixVersionsKey, IssueField.LIST_FIXED_VERSION);
    copyListValues(builder, IssueValues.componentsKey, IssueField.LIST_COMPONENTS);
    builder.remove(IssueField.LIST_CUSTOM_FIELD_VALUES);
    builder.remove(IssueField.LIST_COMMENTS);
    builder.remove(IssueField.LIST_LINKS);
    return builder;
  }

  /**
   * The field is removed first, so a null or empty array leaves it absent and no older value is
   * kept. Each item contributes its primary name, and null names are replaced through Util.NN.
   */
  private void copyListValues(IssueBuilder builder, RegisteredKey listKey, IssueField field) {
    builder.remove(field);
    DefaultFilterSettings[] items = (DefaultFilterSettings[]) builder.get(listKey);
    if (items == null || items.length <= 0)
      return;
    List values = Collections15.arrayList();
    for (DefaultFilterSettings item : items)
      values.add(Util.NN((String) item.get(DefaultFilterSettings.primaryKey)));
    builder.put((TypedKey) field, (Collection) values);
  }

  /**
   * A missing or unparsable string removes the field, and so does a real value of -1; for example,
   * "12" stores 12, while null removes the field.
   */
  private void copyIntValue(IssueBuilder builder, RegisteredKey key, IssueField field) {
    String s = (String) builder.get(key);
    int value = Util.toInt(s, -1);
    if (value != -1)
      builder.put(field, value);
    else
      builder.remove(field);
  }
}
