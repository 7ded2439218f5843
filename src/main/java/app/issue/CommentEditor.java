/*
 * Editor for adding a comment to one or more issues. createEditor builds a comment panel that also
 * lets the user choose visibility, and the other methods read that panel back through
 * CommentVisibilityPanel2.fromPanel. hasChanges and isComplete count any non-empty text as input.
 * apply turns that text into a Revision and stores it in the session context. Validation always
 * returns null, and setEnabled does nothing.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

class CommentEditor implements FieldEditor<JPanel> {
  static final ComponentKey TEXT_FIELD_KEY = ComponentKey.create("text");

  private final FilterOperator owner;
  private final Artifact issueKey;
  /**
   * Key under which apply puts the new revision into the session. It is an instance field, so each
   * editor creates its own key object.
   */
  private final TypedKey ADDED_COMMENT_KEY = TypedKey.create("addedComment");
  private final IssueFieldContext commentStore;

  public CommentEditor(FilterOperator owner, Artifact issueKey, IssueFieldContext commentStore) {
    this.owner = owner;
    this.issueKey = issueKey;
    this.commentStore = commentStore;
  }

  public ComponentPair createEditor(Lifespan life, Refreshable refreshable, LinkKey viewKey, List issueKeys, SessionContext context) {
    Connection actions = LinkActions.forItems(issueKeys);
    // The panel is built for the link actions of all the given issues, and the second half of the
    // pair is null.
    return ComponentPair.of(CommentVisibilityPanel2.createPanel(life, refreshable, commentStore, actions), null);
  }

  public FieldLabel getLabel(LinkKey viewKey) {
    return FieldLabel.of("Add Comment:");
  }

  public boolean isResizable() {
    return true;
  }

  @Override
  public String validate(JPanel field, LinkKey viewKey) {
    return null;
  }

  public boolean hasChanges(JPanel component) {
    // Any non-empty text counts as a comment. apply saves any non-empty text.
    return getCommentText(component).length() > 0;
  }

  private String getCommentText(JPanel component) {
    return CommentVisibilityPanel2.fromPanel(component).getText();
  }

  @Override
  public void apply(Context context, JPanel component) {
    CommentVisibilityPanel2 panel = CommentVisibilityPanel2.fromPanel(component);
    String text = panel.getText();
    // Text is not trimmed, so a single space still creates a revision, while an empty panel makes
    // apply write nothing.
    if (text.length() > 0) {
      SessionContext session = context.getSession();
      Revision rev = Revision.createRevision(context.getHandle(), owner, text, panel.getVisibility());
      session.putValue(ADDED_COMMENT_KEY, rev);
    }
  }

  public JComponent getComponent(JPanel component) {
    return CommentVisibilityPanel2.fromPanel(component).commentPane;
  }

  @Override
  public void setEnabled(JPanel component, boolean gridMode) {
  }

  @Override
  public void collectFields(List missingKeys) {
    missingKeys.add(issueKey);
  }

  /**
   * Completeness uses the same test as hasChanges, so the editor is complete only once text has
   * been typed. The cast assumes the field is the panel that createEditor built.
   */
  public boolean isComplete(JComponent field) {
    return hasChanges((JPanel)field);
  }

  public JComponent getInitialFocus(JComponent field) {
    return getComponent((JPanel)field);
  }

  public double getWeight() {
    return 1;
  }
}
