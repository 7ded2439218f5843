/*
 * Stores a date format on one artifact: execute takes the Factory registered under Factory.ROLE,
 * opens a session, sets the context's dateFormatAttribute on the artifact's sink and commits.
 */
package app.issue;

import org.almworks.util.Log;

class DateFormatSetter implements Task {
  final Artifact artifact;
  final String dateFormat;
  final IssueFieldContext context;

  DateFormatSetter(IssueFieldContext context, Artifact artifact, String dateFormat) {
    this.context = context;
    this.artifact = artifact;
    this.dateFormat = dateFormat;
  }

  public void execute() {
    Log.debug("[DTF] setting date format for " + artifact + " to " + dateFormat);
    Factory factory = (Factory) context.get(Factory.ROLE);
    IssueSession session = factory.openSession();
    session.getSink(artifact).set(context.dateFormatAttribute, dateFormat);
    session.commit();
  }
}
