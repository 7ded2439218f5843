/*
 * Supplies a new ProjectReference built from the source's container on each getValue call.
 */
package app.issue;

class ProjectProvider extends BaseProvider {
  final IssueSource context;

  ProjectProvider(IssueSource source) {
    this.context = source;
  }

  public ProjectReference createProvider() {
    return ProjectReference.create(this.context.container);
  }

  public Object getValue() {
    return this.createProvider();
  }
}
