package app.issue;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;

/**
 * The actions that every item view offers on the selected issues: copy their keys, copy their
 * keys with summaries, open an issue's page on the server, and delete items from the local store.
 */
class StandardActions {
  public static final IssueAction COPY_ID = new CopyAction("Copy ID", false);
  public static final IssueAction COPY_SUMMARY = new CopyAction("Copy ID & Summary", true);
  public static final IssueAction VIEW_ITEM = new ViewItemAction();
  public static final IssueAction DELETE_ITEM = new DeleteItemAction();
  /**
   * The action that a view offers on its issue by default: its page on the server.
   */
  public static final IssueAction DEFAULT = VIEW_ITEM;

  /**
   * The issue's values as the store last holds them; ActionException when it has none.
   */
  static ArtifactValue getValues(CreateRequest request) {
    FieldValue value = request.getItem() == null ? null : request.getItem().getFieldValue();
    return (ArtifactValue) ActionException.notNull(value == null ? null : value.getArtifactValue());
  }

  static IssueSource getSource(CreateRequest request) {
    return ActionException.cast(IssueSource.class, request.getConnection());
  }

  private static class CopyAction extends BaseIssueAction {
    private final boolean withSummary;

    CopyAction(String name, boolean withSummary) {
      super(name);
      this.withSummary = withSummary;
      watchRole(CreateRequest.KEY);
    }

    /**
     * One line per issue: its key, with the summary after it when asked for.
     */
    protected void execute(ActionContext context) {
      StringBuffer text = new StringBuffer();
      for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();) {
        CreateRequest request = (CreateRequest) ii.next();
        IssueSource source = getSource(request);
        ArtifactValue values = getValues(request);
        if (text.length() > 0)
          text.append('\n');
        text.append(source.getDisplayName(values));
        if (withSummary)
          text.append(' ').append(Util.NN(source.getSummary(values)));
      }
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
    }
  }

  private static class ViewItemAction extends BaseIssueAction {
    ViewItemAction() {
      super("View in Browser");
      watchRole(CreateRequest.KEY);
    }

    protected void execute(ActionContext context) {
      CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
      String url = (String) ActionException.notNull(getSource(request).getIssueUrl(getValues(request)));
      try {
        Desktop.getDesktop().browse(new URI(url));
      } catch (Exception e) {
        Log.warn("cannot open " + url, e);
      }
    }
  }

  /**
   * Drops the local version of each selected item, with the changes not yet uploaded.
   */
  private static class DeleteItemAction extends BaseIssueAction {
    DeleteItemAction() {
      super("Delete");
      watchRole(CreateRequest.KEY);
    }

    protected void execute(ActionContext context) {
      List requests = context.getSourceCollection(CreateRequest.KEY);
      for (Iterator ii = requests.iterator(); ii.hasNext();) {
        CreateRequest request = (CreateRequest) ii.next();
        IssueSource source = getSource(request);
        Factory factory = (Factory) source.getConnection().getComponent(Factory.ROLE);
        IssueSession session = factory.openSession();
        session.getSink(request.getItem(), Flags.LOCAL).delete();
        session.commit();
      }
    }
  }
}
