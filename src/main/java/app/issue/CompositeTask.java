package app.issue;

/**
 * A task made of loaders that load into the task's view one after the other; each subtask has its
 * share of the progress, by the amount given.
 */
public abstract class CompositeTask {
  private final String description;
  private final String text;

  protected CompositeTask(String description, String text) {
    this.description = description;
    this.text = text;
  }

  /**
   * Shows the task's text on the view.
   */
  protected void begin(ProgressContext ctx) {
    ctx.getView().setLabel(text);
    ctx.getProgress().setActivity(description);
  }

  protected void runSubtask(ProgressContext ctx, SubtaskLoader loader, int amount) {
    Progress sub = ctx.getProgress().createSubtask(amount, description);
    loader.addListener(ctx.getView());
    sub.setDone();
  }

  /**
   * Ends the task: its progress is done.
   */
  protected void run(ProgressContext ctx) {
    ctx.getProgress().setDone();
  }
}
