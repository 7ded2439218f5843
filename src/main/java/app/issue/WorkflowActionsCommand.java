/*
 * Loads the workflow actions that the server offers for one issue, with each action's fields, and
 * hands them to the source as Category entries. getAvailableActions is called once, then
 * getFieldsForAction once for each action that passes the checks. When no action array is
 * returned, the source gets a null list.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class WorkflowActionsCommand extends SoapTask {
  private final IssueWorkflowLoader source;

  public WorkflowActionsCommand(ProjectContext context, IssueWorkflowLoader source) {
    super(context, source.getContext());
    this.source = source;
  }

  @Override
  protected void prepare() {
  }

  @Override
  protected void perform() {
    String key = source.getName();
    DefaultFieldHandler[] actionsStruct;
    try {
      actionsStruct = (DefaultFieldHandler[]) invoke("getAvailableActions", DefaultFieldHandler[].class, key);
    } catch (SoapProblemException e) {
      String message = e.getMessage();
      // Any other fault, or a fault without a message, is rethrown unchanged.
      if (message != null && message.indexOf("http://schemas.xmlsoap.org/soap/encoding/:arrayType") >= 0) {
        // interpret to mean array is null
        actionsStruct = null;
      } else {
        throw e;
      }
    }
    if (actionsStruct == null) {
      Log.debug("getAvailableActions() returned null for key " + key);
      source.setResults((List) null);
      return;
    }
    List result = Collections15.arrayList();
    int order = 0;
    for (int i = 0; i < actionsStruct.length; i++) {
      DefaultFieldHandler a = actionsStruct[i];
      if (a == null) {
        Log.warn("server returned null workflow action for issue " + key);
        continue;
      }
      String id = (String) a.get(DefaultFieldHandler.ID_KEY);
      // A missing or non-numeric id becomes -1 and is skipped: "abc" is dropped, while "5" gives
      // 5.
      int iid = Util.toInt(id, -1);
      if (iid < 0) {
        Log.warn("bad workflow action id " + id + " for issue " + key);
        continue;
      }
      String name = (String) a.get(DefaultFieldHandler.NAME_KEY);
      if (name == null || name.trim().length() == 0) {
        Log.warn("bad workflow action name " + name + " for issue " + key);
        continue;
      }
      JiraFieldTypes[] fieldsStruct = (JiraFieldTypes[]) invoke("getFieldsForAction", JiraFieldTypes[].class, key, id);
      List fields;
      // An action whose field array is null is still kept, with an empty field list.
      if (fieldsStruct == null) {
        Log.warn("no fields for action " + id + " on " + key);
        fields = Collections15.emptyList();
      } else {
        fields = Collections15.arrayList(fieldsStruct.length);
        for (int j = 0; j < fieldsStruct.length; j++) {
          JiraFieldTypes f = fieldsStruct[j];
          String fid = (String) f.get(JiraFieldTypes.ID_KEY);
          String fname = (String) f.get(JiraFieldTypes.NAME_KEY);
          if (fid == null) {
            Log.warn("no field id [" + fname + "]");
            continue;
          }
          IssueField fIssueKey = null;
          // Ids starting with "customfield_" are kept with a null issue field. Any other id needs
          // a mapping from its SOAP name and is dropped without one.
          if (!fid.startsWith("customfield_")) {
            fIssueKey = SoapFieldMapping.getFieldBySoapName(fid);
            if (fIssueKey == null) {
              Log.warn("workflow action " + iid + ": no issue key for field id " + fid);
              continue;
            }
          }
          fields.add(new ActionField(fid, fname, fIssueKey));
        }
      }
      // Pre-increment numbers the kept actions from 1, and skipped actions do not use up a number.
      // Example: actions [bad, ok, ok] get orders 1 and 2.
      result.add(new Category(++order, iid, name, fields));
    }
    source.setResults(result);
  }

  @Override
  public String toString() {
    return "soap(" + source + ")";
  }
}
