package app.issue;

final class ContextRefresher extends ContextAction {
  ContextRefresher(long context, BackgroundExecutor futureService) {
    super(context, futureService);
  }

  @Override
  protected void refresh(IssueSource source) {
    // Starts the source's refresher with a Factory taken from the service locator.
    source.getSettings().refresher.start((Factory) ServiceLocator.get(Factory.class), source);
  }
}
