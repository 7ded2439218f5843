package app.issue;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.almworks.util.detach.Lifespan;

/**
 * An action on a comment that opens an editor or a confirmation. createItem gives the entry: its
 * title, the text the editor starts with, a description shown above it, the handler (a
 * Displayable) that takes the input, and a component shown under the text. The handler gets the
 * text when the user accepts it; the entry's component lives as long as the dialog.
 */
public abstract class CommentAction extends BaseIssueAction {
  protected CommentAction(String name, Icon icon) {
    super(name, icon);
  }

  protected void setDefaultText(String key, String text) {
    setDefaultPresentation(key, text);
  }

  protected void updateState(PresentationContext context) {
    configureActions(context);
  }

  /**
   * Decides whether the action applies; an ActionException disables it.
   */
  protected void configureActions(PresentationContext context) {
  }

  protected void execute(ActionContext context) {
    Context uiContext = (Context) context.getSourceObject(Context.ROLE);
    ActionDialog dialog = ((DialogManager) context.getSourceObject(DialogManager.KEY)).newDialog(getClass().getName());
    ActionItem.Editor item = (ActionItem.Editor) createItem(dialog.getLifespan(), context, uiContext);
    showEditor(dialog, item);
    // the comments that the form wrote wait in the issue's local version for the upload
    if (uiContext instanceof IssueEdit)
      ((IssueEdit) uiContext).commit((Factory) context.getSourceObject(Factory.ROLE));
  }

  /**
   * The editor's entry for the context; ActionException when the action cannot run.
   */
  protected abstract ActionItem createItem(Lifespan lifespan, ActionContext context, Context uiContext);

  static void showEditor(final ActionDialog dialog, final ActionItem.Editor item) {
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    if (item.getDescription() != null && item.getDescription().length() > 0)
      panel.add(new JLabel(item.getDescription()), BorderLayout.NORTH);
    final JTextArea text = item.getText() == null ? null : new JTextArea(item.getText(), 10, 50);
    if (text != null) {
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      panel.add(new JScrollPane(text), BorderLayout.CENTER);
    }
    JComponent component = item.getComponent();
    if (component != null)
      panel.add(component, BorderLayout.SOUTH);
    dialog.setTitle(item.getTitle());
    dialog.setContent(panel);
    dialog.setModal(true);
    dialog.setOperation(new BaseIssueAction("OK") {
      protected void execute(ActionContext context) {
        Displayable handler = (Displayable) item.getHandler();
        handler.onResult(true, text == null ? null : text.getText(), true, new ResultItem(item.getContext()));
        dialog.close();
      }
    });
    dialog.pack();
    dialog.show();
  }
}
