/*
 * A BackgroundTask2 for the WORKFLOW_ACTION call that carries its change tracker and counter, plus
 * a note and an enabled flag set from outside. closeSafely returns the note and collectItems
 * returns the flag; they are null and false until their setters run.
 */
package app.issue;

public class WorkflowActionItem extends BackgroundTask2 {
  private final ChangeTracker action;
  private final Counter transition;
  private String note;
  private boolean enabled;

  public WorkflowActionItem(ContextProviderSet release, ChangeTracker action, Counter transition, ProgressSink besy,
    ContentSource displaySite)
  {
    super(SoapMethod.WORKFLOW_ACTION, release, besy, displaySite);
    this.action = action;
    this.transition = transition;
  }

  public ChangeTracker getAction() {
    return action;
  }


  public Counter releaseContext() {
    return transition;
  }


  @Override
  public String toString() {
    return "war(" + action + ")";
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String closeSafely() {
    return note;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean collectItems() {
    return enabled;
  }
}
