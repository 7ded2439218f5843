package app.issue;

import java.awt.EventQueue;

final class ContextRefresher extends ContextAction {
  ContextRefresher(long context, BackgroundExecutor futureService) {
    super(context, futureService);
  }

  @Override
  protected void refresh(IssueSource source) {
    // Counts the source's users again on the event thread, which the count requires, with a
    // Factory taken from the service locator.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        source.getIssueContext().assigneeGroup.refreshCounts((Factory) ServiceLocator.get(Factory.class), source);
      }
    });
  }
}
