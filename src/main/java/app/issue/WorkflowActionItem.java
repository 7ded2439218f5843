package app.issue;

/**
 * Holds a workflow action with its transition, a note and an enabled flag.
 */
public class WorkflowActionItem extends ActionItem {
  private final WorkflowAction action;
  private final Transition transition;
  private String note;
  private boolean enabled;

  public WorkflowActionItem(ItemSource release, WorkflowAction action, Transition transition, ItemStyle besy,
    DisplaySite displaySite)
  {
    super(ItemType.WORKFLOW_ACTION, release, besy, displaySite);
    this.action = action;
    this.transition = transition;
  }

  public WorkflowAction getAction() {
    return action;
  }


  /**
   * Returns the transition given to the constructor.
   */
  public Transition releaseContext() {
    return transition;
  }


  @Override
  public String toString() {
    return "war(" + action + ")";
  }

  public void setNote(String note) {
    this.note = note;
  }

  /**
   * Returns the note from setNote, or null until one is set.
   */
  public String closeSafely() {
    return note;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns the flag from setEnabled, which is false until set.
   */
  public boolean collectItems() {
    return enabled;
  }
}
