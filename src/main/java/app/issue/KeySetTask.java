/*
 * Opens a session, gets its local sink for the stored field value, and has the context's link
 * manager update that sink from the map's keys before committing.
 */
package app.issue;

import java.util.Map;

class KeySetTask implements Task {
  final Factory      factory;
  final Map          keys;
  final LinkDirection   options;
  final FieldValue folder;
  final IssueFieldContext   exporter;

  final CreateLinkAction scope;

  KeySetTask(CreateLinkAction scope1, Factory factory1, FieldValue fieldValue1, IssueFieldContext context1, Map map1,
    LinkDirection options1)
  {
    this.scope = scope1;
    this.factory = factory1; this.folder = fieldValue1;
    this.exporter = context1; this.keys = map1; this.options = options1;
  }

  public void execute() {
    IssueSession session = factory.openSession();
    ArtifactSink copy = session.getSink(folder, Flags.LOCAL);
    exporter.linkManager.updateFromSet(copy, keys.keySet(), options, session);
    // The commit runs only if the update returns normally.
    session.commit();
  }
}
