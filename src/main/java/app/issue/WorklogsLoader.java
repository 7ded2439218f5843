/*
 * Remote task that fetches an issue's worklogs with the getWorklogs call. It converts each entry's
 * time spent from seconds to milliseconds and gives the list back to the command.
 */
package app.issue;

import org.almworks.util.Collections15;

public class WorklogsLoader extends SoapTask {
  private final LoadWorklogsCommand issueRef;

  public WorklogsLoader(ProjectContext context, LoadWorklogsCommand issueRef) {
    super(context, issueRef.getContext());
    this.issueRef = issueRef;
  }

  @Override
  protected void perform() {
    String issueKey = issueRef.releaseContext();
    final WorklogKeys[] worklogs = (WorklogKeys[]) invoke("getWorklogs", WorklogKeys[].class, issueKey);
    // A null reply means the remote call is not usable, so the task fails instead of storing an
    // empty list.
    if (worklogs == null)
      throw new CompatibilityException("getFieldsForEdit() returned null for key " + issueKey);
    for (int i = 0; i < worklogs.length; i++) {
      final WorklogKeys bean = worklogs[i];
      // Entries with no seconds value are left unchanged. For example, 90 seconds becomes 90000
      // milliseconds, and the seconds entry is removed so no bean holds both.
      final Long time = (Long) bean.get(WorklogKeys.TIME_SPENT_SECONDS);
      if (time != null) {
        bean.put(WorklogKeys.TIME_SPENT_MILLISECONDS, Long.valueOf(time.longValue() * 1000L));
        bean.remove(WorklogKeys.TIME_SPENT_SECONDS);
      }
    }
    issueRef.setWorklogs(Collections15.arrayList(worklogs));
  }

  @Override
  protected void prepare() {

  }

  @Override
  public String toString() {
    return "soap(" + issueRef + ")";
  }
}
