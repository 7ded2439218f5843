/*
 * Creates a JIRA sub-task through the web interface in the cleanup phase and does nothing in the
 * load phase. It opens the parent's create-subtask page, submits the type-selection form when one
 * is shown, fills the details form from the issue's values and submits it. It then records the new
 * key and the two field sets gathered while filling on the CreateIssueOperation. A page without
 * the expected form is checked for login and access-denied errors before a compatibility exception
 * is thrown.
 */
package app.issue;

import java.util.Collection;
import java.util.HashSet;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.jdom.Document;

class SubTaskCreator extends JiraClientBase {
  private final CreateIssueOperation issue;
  private final WebIssueLoader webSession = new WebIssueLoader(this);

  public SubTaskCreator(ProjectContext context, CreateIssueOperation issue) {
    super(context, issue.getContext(), true);
    this.issue = issue;
  }

  @Override
  protected void performLoad() {
    // do nothing
  }

  @Override
  protected void performCleanup() {
    // Nothing is sent when the operation reports that no issue should be created.
    if (!issue.shouldCreate())
      return;
    String parentKey = (String) issue.requireField(IssueField.PARENT);
    webSession.loadWorkaround(parentKey, "createSubtask");
    HashSet fields = Collections15.hashSet();
    HashSet clearedFields = Collections15.hashSet();
    HtmlForm form = findCreateForm(fields);
    fillCreateForm(form, issue.closeSafely(), fields, clearedFields, null);
    issue.resetResult();
    String key = form.buildText(webSession, false, "createSubTask.2");
    // A submission that yields no key is treated as an incompatible server response, and the
    // creation context is reported.
    if (key == null)
      throw new JiraCompatibilityException("cannot find new key for created sub-task " + issue.getCreationContext());
    issue.setIssueKey(key);
    issue.setRequestedFields(fields);
    issue.setExpandedFields(clearedFields);
  }

  private HtmlForm findCreateForm(Collection fields) {
    // The parent's numeric id, which the operation must supply, selects the parent in the
    // create-subtask URL.
    Integer parentId = (Integer) issue.requireField(IssueField.PARENT_ID);
    webSession.setRelativeUrl("/secure/CreateSubTaskIssue!default.jspa?parentIssueId=" + parentId);
    Document document = webSession.loadDocument("subtask.chooseTypeOrSkip");
    HtmlForm typeForm = HtmlForm.findByAction(document, "CreateSubTaskIssue.jspa", true);
    HtmlForm detailsForm;
    // When the first page has no type form, it must already hold the details form.
    if (typeForm == null) {
      detailsForm = HtmlForm.findByAction(document, "CreateSubTaskIssueDetails.jspa", true);
      if (detailsForm == null) {
        // Login and access-denied pages raise their own errors first; any other page without the
        // form counts as a compatibility failure.
        HtmlErrorParser.throwIfLoginRequired(document.getRootElement());
        HtmlErrorParser.throwIfAccessDenied(document.getRootElement(), "createSubTask",
          "cannot understand create sub-task page");
        throw new JiraCompatibilityException("no create sub-task form");
      }
      Log.debug("subtask[" + parentId + "]: type selection skipped");
    } else {
      // the sub-task type is chosen on a separate page
      copyField(typeForm, "issuetype", IssueField.TYPE_ID, issue.closeSafely(), fields, false);
      Document typeDocument = typeForm.buildDocument(webSession, false, "createSubTask.1");
      detailsForm = HtmlForm.findByAction(typeDocument, "CreateSubTaskIssueDetails.jspa", true);
      if (detailsForm == null) {
        HtmlErrorParser.throwIfLoginRequired(typeDocument.getRootElement());
        HtmlErrorParser.throwIfAccessDenied(typeDocument.getRootElement(), "createSubTask.setType",
          "cannot understand create sub-task details page");
        throw new JiraCompatibilityException("no create sub-task details form");
      }
    }
    assert detailsForm != null;
    return detailsForm;
  }
}
