package app.issue;

import java.util.Iterator;

/**
 * Rewrites the stored issues that still hold old label text: each such issue is changed in a
 * session of its own, so one failure leaves the others migrated.
 */
public class LabelMigration implements Runnable {
  private final Factory store;
  private final Notifier issues;
  private final LabelMigrationSource source;
  private int migrated;

  public LabelMigration(Factory store, Notifier issues, LabelMigrationSource source) {
    this.store = store;
    this.issues = issues;
    this.source = source;
  }

  public void run() {
    for (Iterator ii = issues.getItems().iterator(); ii.hasNext();) {
      ArtifactValue issue = (ArtifactValue) ii.next();
      if (!source.hasLabelValue(issue))
        continue;
      IssueSession session = store.openSession();
      source.applyValues(session.getSink(issue), session);
      session.commit();
      migrated++;
    }
  }

  public String toString() {
    return migrated + " issues";
  }
}
