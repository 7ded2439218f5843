/*
 * Adapts SOAP issue query results to the artifact storage interface; the generic object methods
 * cast and forward to the typed ones. Writing a result only logs a warning. Updates go through
 * update instead, which refreshes sprint, workflow actions and worklogs and marks the issue as
 * fully loaded.
 */
package app.issue;

import org.almworks.util.Log;

class SoapAdapter implements IssueValueProvider {
  private final IssueFields handler;

  public SoapAdapter(IssueFields handler) {
    this.handler = handler;
  }

  public FieldValue getValue(IssueQueryResult value) {
    return value.getIssue();
  }

  public void writeValue(ArtifactSink sink, IssueQueryResult value, IssueProvider context) {
    Log.warn("should not happen " + value);
  }

  @Override
  public Artifact getSource() {
    return handler.project;
  }

  @Override
  public FieldValue readValue(ArtifactValue issue) {
    return issue.getFieldValue();
  }

  public ArtifactValue readRecord(FieldValue value, ContextHolder holder) {
    return value.getState(false);
  }

  public boolean update(ArtifactSink sink, IssueQueryResult value, IssueProvider provider) {
    boolean changed;
    // Sprint and workflow changes count toward the returned flag; the worklog update does not.
    changed = handler.updateSprint(sink, value, provider);
    // The handler call sits left of the OR so that it runs even when changed is already true.
    changed = handler.updateWorkflowActions(sink, value, provider) || changed;
    handler.updateWorklogs(sink, value, provider);
    Integer count = (Integer) sink.getBase().get(IssueAttributes.LOAD_STATE);
    // Load state 3 is written every time. The issue also counts as changed when the old state
    // differed; for example, a null or 2 gives true.
    sink.set(IssueAttributes.LOAD_STATE, Integer.valueOf(3));
    changed = changed || !Integer.valueOf(3).equals(count);
    return changed;
  }

  @Override
  public void writeValue(ArtifactSink sink, Object o, IssueProvider projectData) {
    writeValue(sink, (IssueQueryResult) o, projectData);
  }

  @Override
  public Object normalizeObject(Object s) {
    return getValue((IssueQueryResult) s);
  }

  @Override
  public ArtifactValue createBinding(Object s, ContextHolder t) {
    return readRecord((FieldValue) s, t);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink sink, Object o, IssueProvider projectData) {
    return update(sink, (IssueQueryResult) o, projectData);
  }
}
