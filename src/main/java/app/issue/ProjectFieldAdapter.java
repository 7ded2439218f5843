/*
 * Comment visibility panel that hands accepted, non-blank comment text to its owner revision
 * through showMessageVia.
 */
package app.issue;

import javax.swing.JComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class ProjectFieldAdapter extends CommentVisibilityPanel {
  private final Revision owner;

  ProjectFieldAdapter(Revision owner, Context context, IssueFieldSet linkContext) {
    super(context, linkContext);
    this.owner = owner;
  }

  @Override
  public JComponent createComponent(Lifespan life) {
    JComponent result = super.createComponent(life);
    // The owner's selection is applied only after the base component has been built.
    applySelection(owner.getOwner());
    return result;
  }

  /**
   * A non-blank text that the user accepted replaces the edited comment's text.
   */
  public void onResult(boolean ok, String text, boolean confirmed, ResultItem item) {
    text = Util.NN(text).trim();
    if (ok && text.length() > 0)
      showMessageVia(owner, text);
  }

  public void applyValue(boolean commentEnabled, String comment, boolean isPrivate, ValueTarget target) {
    // A null comment counts as empty; when the comment is disabled or blank after trimming,
    // neither the text nor the target's visibility flag changes.
    comment = Util.NN(comment).trim();
    if (commentEnabled && comment.length() > 0) {
      showMessageVia(owner, comment);
      AddCommentAction.setVisibilityEnabled(target.getTarget(), isPrivate);
    }
  }
}
