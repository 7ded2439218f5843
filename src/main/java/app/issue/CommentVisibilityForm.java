/*
 * Builds a Swing form that shows the files to attach as a read-only list, a free-text comment pane
 * and a picker for who may see the comment. The constructor first builds the component tree, then
 * fills the file model and configures the components. It then binds the picker through a
 * ValueSelector to the issue context's "selectedSecurityGroup" value. Callers read the trimmed
 * comment, the selection and the files, and must call dispose to detach what was registered with
 * detachComposite.
 */
package app.issue;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.almworks.util.detach.DetachComposite;

public class CommentVisibilityForm implements Form {
  private final FileModel fileModel;
  private final LinkSource issueContext;
  private final DetachComposite detachComposite;
  private JTextPane commentPane;
  private AttachmentList attachmentList;
  private JPanel rootPanel;
  private CommentTextArea visibilityPicker;
  /**
   * Connects the visibility picker to its selectable values; getSelection reads the current choice
   * from it.
   */
  private final ValueSelector binding;

  private static final FileValueSetter RENDERER = new FileAbsolutePathSetter();

  public CommentVisibilityForm(LinkSource issueContext, File[] files, CreateRequest request) {
    // Must run first: every component field is null until this creates it, and configureComponents
    // dereferences them.
    $$$setupUI$$$();
    this.fileModel = FileModel.create();
    detachComposite = new DetachComposite();
    binding = new ValueSelector();

    this.issueContext = issueContext;
    this.fileModel.setFiles(files);
    configureComponents();

    binding.bind(visibilityPicker);
    Connection settings = request.getConnection();
    JiraConnector facade = FieldRegistry.getConnector(request);
    // The same detachComposite is passed here, so dispose also detaches what this binding
    // registered with it.
    binding.initialize(detachComposite, facade.getBundle(), this.issueContext, "selectedSecurityGroup", settings);
  }

  private void configureComponents() {
    commentPane.setMinimumSize(new Dimension(0, 0));
    TextPaneSupport.install(detachComposite, commentPane);

    // $$$setupUI$$$ makes commentPane the viewport view of a scroll pane, so its parent is the
    // viewport and its grandparent the scroll pane; the asserts depend on that nesting.
    Container scrollComponent = commentPane.getParent();
    assert scrollComponent != null;
    Container scrollContainer = scrollComponent.getParent();
    assert scrollContainer instanceof JScrollPane;
    JScrollPane scrollPane = (JScrollPane) scrollContainer;
    // Zero minimum sizes let the grid shrink the comment area below its content's size.
    scrollPane.setMinimumSize(new Dimension(0, 0));
    scrollPane.setPreferredSize(ComponentUtils.getPreferredSize(scrollPane, 20, 4));
    ComponentUtils.setupScrollPane(scrollPane);

    attachmentList.setModel(fileModel);
    attachmentList.setRenderer(RENDERER);
    // The list only displays the files given to the constructor and is disabled, so it takes no
    // selection.
    attachmentList.setEnabled(false);
  }

  public JComponent getPanel() {
    return rootPanel;
  }

  public ColumnValue getSelection() {
    return binding.getSelected();
  }

  public String getComment() {
    // Leading and trailing whitespace is dropped, so a comment of only spaces comes back as an
    // empty string.
    return commentPane.getText().trim();
  }

  public File[] getFiles() {
    List files = fileModel.getFiles();
    // Returns a new array copied from the model's list; the cast is needed because toArray on a
    // raw List is typed as Object[].
    return (File[]) files.toArray(new File[files.size()]);
  }

  public void dispose() {
    detachComposite.detach();
  }

  /** @noinspection ALL */
  private void $$$setupUI$$$() {
    rootPanel = new JPanel();
    // Five rows by two columns: rows 0 to 3 span both columns, and row 4 puts the visibility label
    // and picker side by side.
    rootPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel label1 = new JLabel();
    label1.setText("Files:");
    rootPanel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane1 = new JScrollPane();
    // The file list can grow vertically but does not ask to, so extra height goes to the comment
    // pane's scroll pane, which wants to grow both ways.
    rootPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    attachmentList = new AttachmentList();
    scrollPane1.setViewportView(attachmentList);
    final JLabel label2 = new JLabel();
    label2.setText("Comment:");
    rootPanel.add(label2, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane2 = new JScrollPane();
    rootPanel.add(scrollPane2, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    commentPane = new JTextPane();
    scrollPane2.setViewportView(commentPane);
    final JLabel label3 = new JLabel();
    label3.setText("Comment Visible To:");
    rootPanel.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    visibilityPicker = new CommentTextArea();
    rootPanel.add(visibilityPicker, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /** @noinspection ALL */
  public JComponent getContent() {
    return rootPanel;
  }
}
