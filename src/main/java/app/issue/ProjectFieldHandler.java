/*
 * Binds project data into an issue buffer. `normalizeObject` reduces a project's values to its
 * key. `storeFieldsObject` copies the mapped fields into the buffer and may set the default
 * priority. Both methods cast their argument to `FieldValues`.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Log;
import org.almworks.util.Util;

class ProjectFieldHandler extends AbstractIssueBinder {
  private final Map projectMap;
  private final LinkedFieldDescriptor priorityUpdater;

  public ProjectFieldHandler(Artifact storage, FieldBinding descriptor, Map field2Descriptor,
    LinkedFieldDescriptor priorityUpdater2)
  {
    super(storage, descriptor);
    projectMap = field2Descriptor;
    priorityUpdater = priorityUpdater2;
  }

  /**
   * The project's key, under which its item is found. A missing key is logged and replaced by
   * "???", so callers never get null.
   */
  public String getProjectName(FieldValues eis) {
    String project = (String) eis.get(ProjectFields.PROJECT_KEY);
    if(project == null) {
      Log.warn("bad project " + eis);
      project = "???";
    }
    return project;
  }

  public boolean applyProjectValues(ArtifactSink _buffer, FieldValues eis, IssueProvider issueProvider) {
    IssueArtifactHandler.copyFields(eis, _buffer, projectMap);
    String defPriority = (String) eis.get(ProjectFields.DEFAULT_PRIORITY);
    // The default priority arrives as text and is stored only when it converts to a positive
    // number. For example, "7" stores 7, while "0", "-3", or text that `toInt` maps to the
    // fallback -1 store nothing.
    if(defPriority != null) {
      int id = Util.toInt(defPriority, -1);
      if(id > 0)
        priorityUpdater.setValue(_buffer, Integer.valueOf(id));
    }
    return true;
  }

  @Override
  public Object normalizeObject(Object eis) {
    return getProjectName(((FieldValues) eis));
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink _buffer, Object eis, IssueProvider issueProvider) {
    return applyProjectValues(_buffer, (FieldValues) eis, issueProvider);
  }
}
