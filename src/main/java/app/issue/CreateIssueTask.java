/*
 * Creates an issue by walking the server's web create-issue forms. All the work happens in
 * performCleanup, while performLoad does nothing. The first form takes the project and the issue
 * type, and the details form that follows takes the remaining fields. The new issue key read back
 * afterwards is stored on the operation, together with the requested and expanded field sets
 * gathered along the way.
 */
package app.issue;

import java.util.HashSet;

import org.almworks.util.Collections15;

class CreateIssueTask extends JiraClientBase {
  private final CreateIssueOperation context;
  private final WebIssueLoader formHelper = new WebIssueLoader(this);

  public CreateIssueTask(ProjectContext projectContext, CreateIssueOperation context) {
    super(projectContext, context.getContext(), true);
    this.context = context;
  }

  @Override
  protected void performLoad() {}

  @Override
  protected void performCleanup() {
    // Nothing is sent when the operation says no issue should be created.
    if (!context.shouldCreate()) return;

    HashSet requestedFields = Collections15.hashSet();
    HashSet expandedFields = Collections15.hashSet();

    HtmlForm form1 = openForm("createIssue_H1");

    // project
    copyField(form1, "pid", IssueField.PROJECT_ID, context.closeSafely(), requestedFields, true);

    // issue type
    copyField(form1, "issuetype", IssueField.TYPE_ID, context.closeSafely(), requestedFields, true);

    HtmlForm form2 = form1.followForm(formHelper, false, "createIssue_H2", "CreateIssueDetails.jspa", true);
    // A missing details form or a missing key ends the task with an exception, so setIssueKey runs
    // only once a key has been found.
    if (form2 == null) throw new CompatibilityException("cannot find issue details form while creating an issue");
    fillCreateForm(form2, context.closeSafely(), requestedFields, expandedFields, null);

    context.resetResult();
    String key = form2.buildText(formHelper, false, "createIssue_H3");
    if (key == null)
      throw new JiraCompatibilityException("cannot find new key for created issue " + context.getCreationContext());
    context.setIssueKey(key);
    context.setRequestedFields(requestedFields);
    context.setExpandedFields(expandedFields);
  }

  private HtmlForm openForm(String defaultKey) {
    // The relative URL is set just before loadDocument, so the document loaded here is the
    // create-issue page.
    formHelper.setRelativeUrl("/secure/CreateIssue!default.jspa");
    return createIssueForm(formHelper.loadDocument(defaultKey), "createIssue");
  }
}
