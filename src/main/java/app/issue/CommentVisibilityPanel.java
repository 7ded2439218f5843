/*
 * Builds a panel that pairs a label with a comment text area bound to a value selector, then turns
 * accepted non-blank text into a comment revision that carries the selector's current choice. The
 * selector is bound and initialized in createComponent. showMessage and showMessageVia read
 * whatever it holds then, or what applySelection later set.
 */
package app.issue;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

abstract class CommentVisibilityPanel implements Displayable {

  private final Context context;
  private final IssueFieldSet project;
  private final ValueSelector selector = new ValueSelector();

  protected CommentVisibilityPanel(Context context, IssueFieldSet project) {
    this.context = context;
    this.project = project;
  }

  public JComponent createComponent(Lifespan lifespan) {
    JPanel panel = new JPanel(ComponentUtils.createBorderLayout());
    panel.add(new JLabel("Comment Visible To:"), BorderLayout.WEST);
    CommentTextArea ta = new CommentTextArea(10);
    selector.bind(ta);
    panel.add(ta, BorderLayout.CENTER);
    // The context source is cast to IssueSource through ActionException.cast and also plainly to
    // Connection, so it has to be both.
    selector.initialize(lifespan, ActionException.cast(IssueSource.class, context.getSource()).getFieldContext(), LinkSource.DEFAULT, "noSetting", (Connection) context.getSource());
    return panel;
  }

  /**
   * A non-blank text that the user accepted becomes a new comment.
   */
  public void onResult(boolean ok, String text, boolean confirmed, ResultItem item) {
    text = Util.NN(text).trim();
    if (ok && text.length() > 0)
      showMessage(text);
  }

  protected void showMessage(String gwtMessage) {
    Revision.createRevision(context.getHandle(), project.newComment, gwtMessage, selector.getSelected());
  }

  /**
   * Appends to a revision the caller already has, where showMessage creates a new one from the
   * context handle.
   */
  protected void showMessageVia(Revision revision, String gwtMessage) {
    revision.appendRevision(context.getHandle(), project.newComment, gwtMessage, selector.getSelected());
  }

  protected void applySelection(ColumnValue v) {
    selector.setSelected(v);
  }
}
