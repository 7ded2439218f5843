/*
 * Writes an issue's project into a request. Without bindings it passes the mirror's project id as
 * a raw PROJECT_ID. With bindings it converts the artifact to the project key and id and stores
 * each one that is not null.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Log;

class ProjectFieldUpdater extends ReferenceField {
  final FieldBuilder owner;
  private static final boolean assertionsDisabled = !FieldBuilder.class.desiredAssertionStatus();

  ProjectFieldUpdater(FieldBuilder owner, IssueField decorated, IssueRefField key, AbstractNamedIdItem converter, String projectField, String projectKeyField) {
    super(decorated, key, converter, projectField, projectKeyField);
    this.owner = owner;
  }

  @Override
  public void writeTo(IssueRequestParams params, Map bindingsMap, ArtifactValue mirror) {
    Bindings bindings = (Bindings) bindingsMap.get(getRef());
    if(bindings == null) {
      Integer id = getProjectId(mirror);
      if(id != null) {
        params.putRawValue(IssueField.PROJECT_ID, id);
      }
      return;
    }

    FieldValue value = (FieldValue) bindings.get(FieldValue.class);
    if(value == null) {
      // A bound value without a FieldValue asserts, or with assertions off logs a warning and
      // writes nothing.
      if (!assertionsDisabled) throw new AssertionError(bindings + " " + this);
      String message = "issue with no project" + mirror;
      Log.warn(message);
      return;
    }

    ArtifactValue art = value.getArtifactValue();
    AbstractNamedIdItem converter = getConverter();
    String projectKey = (String) converter.getValue(ProjectFields.PROJECT_KEY, art);
    if(projectKey != null) {
      params.setValue(IssueField.PROJECT, projectKey);
    }
    // The id is stored through setValue, and getRawValue reads that before the raw values.
    Integer id = converter.getIdFor(art);
    if(id != null) {
      params.setValue(IssueField.PROJECT_ID, id);
    }
  }
}
