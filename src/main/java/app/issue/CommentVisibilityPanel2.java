/*
 * Builds a Swing panel with a comment text pane above a "Comment Visible To:" selector, and lets
 * callers read both back from the bare JPanel. createPanel constructs the object, installs text
 * support, and forwards text edits and selector changes to one Refreshable for as long as the
 * Lifespan lasts. It then initializes the value binder. fromPanel recovers the object through the
 * key stored on the root panel, and getText and getVisibility read the entered text and the
 * selected visibility.
 */
package app.issue;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.almworks.util.detach.Lifespan;

class CommentVisibilityPanel2 {
  private JPanel rootPanel;
  JTextPane commentPane;
  private CommentTextArea visibilitySelector;
  private JScrollPane scrollPane;

  private final ValueSelector binder;

  /**
   * buildUi must run first because it assigns rootPanel, scrollPane, commentPane and
   * visibilitySelector, which every later line here uses. Registering this under TEXT_FIELD_KEY on
   * rootPanel is what lets fromPanel find the object again.
   */
  private CommentVisibilityPanel2() {
    buildUi();
    binder = new ValueSelector();
    CommentEditor.TEXT_FIELD_KEY.put(rootPanel, this);
    scrollPane.setPreferredSize(ComponentUtils.getPreferredSize(scrollPane, 20, 4));
    commentPane.setMinimumSize(new Dimension(0, 0));
    visibilitySelector.setVisibleRowLimit(15);
    binder.bind(visibilitySelector);
  }

  public static JPanel createPanel(Lifespan lifespan, Refreshable listener, IssueFieldContext bundle,
    Connection settings)
  {
    CommentVisibilityPanel2 n = new CommentVisibilityPanel2();
    TextPaneSupport.install(lifespan, n.commentPane);
    lifespan.add(ComponentUtils.listenText(n.commentPane, listener));
    n.visibilitySelector.getModel().addChangeListener(lifespan, listener);
    n.binder.initialize(lifespan, bundle, LinkSource.DEFAULT, "noSetting", settings);
    return n.rootPanel;
  }

  public static CommentVisibilityPanel2 fromPanel(JPanel panel) {
    // Meant for a panel returned by createPanel, since in this code only the constructor stores an
    // instance under this key.
    return (CommentVisibilityPanel2)CommentEditor.TEXT_FIELD_KEY.get(panel);
  }

  public String getText() {
    // Leading and trailing whitespace is dropped, so text made only of spaces comes back as "".
    return commentPane.getText().trim();
  }

  public ColumnValue getVisibility() {
    return binder.getSelected();
  }

  private void buildUi() {
    JPanel jPanel = new JPanel();
    rootPanel = jPanel;
    // Two rows and two columns with no insets: the scroll pane spans both columns of row 0, and
    // row 1 holds the label in column 0 and the selector in column 1.
    jPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JScrollPane scrollPane1 = new JScrollPane();
    scrollPane = scrollPane1;
    rootPanel.add(scrollPane1, new GridConstraints(0, 0, 1, 2, 0, 3, 7, 7, new Dimension(0, 0), null, null));
    final JTextPane textPane1 = new JTextPane();
    commentPane = textPane1;
    scrollPane.setViewportView(textPane1);
    final JLabel label1 = new JLabel();
    label1.setText("Comment Visible To:");
    rootPanel.add(label1, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    final CommentTextArea commentTextArea1 = new CommentTextArea();
    visibilitySelector = commentTextArea1;
    rootPanel.add(commentTextArea1, new GridConstraints(1, 1, 1, 1, 0, 1, 2, 0, null, null, null));
  }

  /** @noinspection ALL */
  public JComponent getComponent() {
    return rootPanel;
  }
}
