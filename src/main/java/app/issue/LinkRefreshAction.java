/*
 * Opens a session from the factory, applies an update change on the FieldValue, commits, and only
 * after the commit tells the ChangeSet2 listener about the session.
 */
package app.issue;

class LinkRefreshAction implements Task {
  final Factory project;
  final FieldValue filter;
  final ChangeSet2 listener;
  final AbstractMappedEntityProvider parent;

  LinkRefreshAction(AbstractMappedEntityProvider c, Factory factory, FieldValue tree, ChangeSet2 monitor) {
    this.parent = c;
    this.project = factory;
    this.filter = tree;
    this.listener = monitor;
  }

  public void execute() {
    IssueSession session = project.openSession();
    final CacheRefreshType lockable = session.change(filter, Flags.UPDATE);
    lockable.apply();
    session.commit();

    listener.committed(session);
  }
}
