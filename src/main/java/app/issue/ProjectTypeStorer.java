/*
 * Run as a task, it saves the chosen project id, and then the issue type chosen for that project,
 * into the owner's issue store settings.
 */
package app.issue;

import java.util.Map;

class ProjectTypeStorer implements Runnable {
  final FieldValue2 project;
  final FieldValue2 type;
  final boolean subtypes;
  final ProjectTypeResolver owner;

  ProjectTypeStorer(
    ProjectTypeResolver owner, FieldValue2 project, FieldValue2 type,
    boolean subtypes)
  {this.owner = owner;
    this.project = project;
    this.type = type;
    this.subtypes = subtypes;
  }

  @Override
  public void run() {
    // With no project nothing is written; with no type, only the project id is saved.
    if (project == null)
      return;
    // remember the project
    SettingsStore.write(owner.issueStore, "projectId", new ElementPersistable(project.getId()));

    if (type == null)
      return;
    // now remember the issue type per project
    MapValueHolder storage = owner.getProjectTypes(subtypes);
    // A new map is made when none is stored yet. The whole map is then written back under a
    // section that depends on subtypes, which keeps type and subtype choices apart.
    if (storage == null)
      storage = owner.newMap();
    ((Map) storage.getValue()).put(project.getId(), type.getId());
    String section = subtypes ? "subtypesByProject" : "typesByProject";
    SettingsStore.write(owner.issueStore, section, storage);
  }
}
