/*
 * Resolves a project from the project key in an issue summary. Summaries are read with
 * getProjectId, and the key is written to the bean through the project binding. Lookups try a
 * compatible stored version before the base search.
 */
package app.issue;

import org.almworks.util.Log;

class ProjectKeyResolver extends AbstractIssueBinder {
  private final FieldBinding projectLookup;

  public ProjectKeyResolver(Artifact field, FieldBinding projectLookup) {
    super(field, projectLookup);
    this.projectLookup = projectLookup;
  }

  public String getProjectId(IssueBuilder summary) {
    String projectId = (String) summary.get(IssueField.PROJECT_KEY);
    // With assertions off, a missing key comes back as null, which applyProject logs and skips.
    assert projectId != null : summary;
    return projectId;
  }

  @Override
  public ArtifactValue searchWith(String projectId, ContextHolder providerContext) {
    ArtifactValue project = ArtifactResolver.findCompatibleVersion(providerContext, projectId, getSource());
    if(project != null)
      return project;
    return super.searchWith(projectId, providerContext);
  }

  public void applyProject(ArtifactSink bean, IssueBuilder summary, IssueProvider provider) {
    String projectId = getProjectId(summary);
    // The null case is reached only with assertions off, because otherwise getProjectId fails
    // first.
    if (projectId == null) {
      Log.warn("null project ID " + summary);
    } else {
      projectLookup.setValue(bean, projectId);
    }
  }

  public boolean checkProject(ArtifactSink bean, IssueBuilder summary, IssueProvider provider) {
    // Always false, so storeFieldsObject reports false for every value.
    return false;
  }

  @Override
  public void writeValue(ArtifactSink bean, Object value, IssueProvider provider) {
    applyProject(bean, (IssueBuilder) value, provider);
  }

  @Override
  public Object normalizeObject(Object value) {
    // Values must be IssueBuilder summaries, and each is reduced to its project key.
    return getProjectId((IssueBuilder) value);
  }

  @Override
  public ArtifactValue createBinding(Object projectIdValue, ContextHolder providerContext) {
    String projectId = (String) projectIdValue;
    return searchWith(projectId, providerContext);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink editor, Object itemValue, IssueProvider issueProvider) {
    return checkProject(editor, (IssueBuilder) itemValue, issueProvider);
  }
}
