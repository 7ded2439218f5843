/*
 * Runs the screen loader as a subtask weighted by index, then an IssueLoader2 over the names and
 * issue, then the base composite run.
 */
package app.issue;

final class ScreenFieldAction extends CompositeTask {
  final ScreenLoader screen;
  final int index;
  final String[] names;
  final IssueSource issue;

  ScreenFieldAction(String description, String text, ScreenLoader screen, int index, String[] names,
    IssueSource issue) {
    super(description, text);
    this.screen = screen;
    this.index = index;
    this.names = names;
    this.issue = issue;
  }

  @Override
  protected void run(ProgressContext ctx) {
    begin(ctx);
    runSubtask(ctx, screen, index);
    // The weight is 100 per name, so three names give 300.
    runSubtask(ctx, new IssueLoader2(names, issue), names.length * 100);
    super.run(ctx);
  }
}
