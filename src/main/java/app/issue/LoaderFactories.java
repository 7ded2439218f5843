package app.issue;

/**
 * The models of the issue tables that the connections' loaders fill; the default one is that of
 * the main window.
 */
public class LoaderFactories {
  private final IssueTableModel defaultModel = new IssueTableModel();

  public IssueTableModel getDefault() {
    return defaultModel;
  }
}
