/*
 * Builds a form with a link type field, a read-only list of source issues, a read-only list
 * holding the single target, and a hint label. create builds the panel and binds the link type
 * model, whose changes refresh a hint. It then fills both lists and caps the height of their
 * scroll panes.
 */
package app.issue;

import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.almworks.util.detach.Lifespan;

public class LinkPanel {
  private JPanel panel;
  private CommentTextArea linkTypeField;
  private HintedList sourceList;
  private HintedList targetList;
  JLabel countLabel;
  private final IssueFieldSet context;

  private LinkPanel(IssueFieldSet context) {
    // Has to come first, because every later line uses widgets that buildUi creates.
    buildUi();
    this.context = context;
    linkTypeField.setFilter(ArtifactLink.createFilter((String) null));
    // Both lists render each entry from the key and summary columns together.
    CellRenderer sourceFilter = UiModels.combine(new ColumnRenderer[] {context.keyColumn, context.summaryColumn});
    disableList(targetList, sourceFilter);
    disableList(sourceList, sourceFilter);
    countLabel.setForeground(UiColors.HINT);
    countLabel.putClientProperty("UIUtil.setDefaultLabelAlignment", false);
    ComponentUtils.prepare(panel);
    Components.finish(panel);
  }

  /**
   * Makes a list display-only: read-only, disabled and unable to take focus.
   */
  private void disableList(HintedList hintedList, CellRenderer sourceFilter) {
    hintedList.setRenderer(sourceFilter);
    hintedList.makeReadOnly();
    JComponent linkComponent = hintedList.getSwingComponent();
    linkComponent.setEnabled(false);
    linkComponent.setFocusable(false);
  }

  public static JComponent create(IssueFieldSet context, ValueModel linkType, IssueRef target, List sources) {
    LinkPanel panel = new LinkPanel(context);
    panel.bindModel(linkType);
    panel.sourceList.setModel(UiModels.fromList(sources));
    panel.targetList.setModel(UiModels.fromArray(new IssueRef[] {target}));
    // Runs after the models are set, because the height comes from the list's preferred size,
    // which depends on its contents.
    panel.limitHeight(panel.sourceList);
    panel.limitHeight(panel.targetList);
    return panel.panel;
  }

  private void bindModel(ValueModel linkType) {
    linkTypeField.setModel(linkType);
    Refreshable linkHint = new LinkTypeHint(this, linkType);
    // Registered for the panel's whole life, then run once so the hint reflects the current value
    // without waiting for a change.
    linkType.addChangeListener(Lifespan.FOREVER, linkHint);
    linkHint.refresh();
  }

  private void limitHeight(HintedList hintedList) {
    Container configPanel = hintedList.getParent();
    // Does nothing unless the list sits in a viewport inside a scroll pane.
    if (!(configPanel instanceof JViewport)) return;
    Container viewPort = configPanel.getParent();
    if (!(viewPort instanceof JScrollPane)) return;
    JScrollPane linkPanel = (JScrollPane) viewPort;
    Dimension linkSize = hintedList.getPreferredSize();
    // Caps the height at 240, e.g. a preferred height of 400 becomes 240, while 100 stays 100.
    linkSize.height = Math.min(linkSize.height, 240);
    // Adds the space the pane takes around the list, so the list itself keeps the capped height.
    linkPanel.setPreferredSize(DimensionUtil.add(linkSize, DimensionUtil.getDecorationSize(hintedList, linkPanel)));
  }

  private void buildUi() {
    panel = new JPanel();
    // Columns are label, gap and a growing field; rows are sources, gap, growing filler, gap, link
    // type, gap, target, gap and count.
    panel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:p:noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:p:noGrow,top:4dlu:noGrow,center:max(m;4px):noGrow,top:4dlu:noGrow,center:max(p;4px):noGrow"));
    final int[][] sourceGrid = new int[][] {{1, 5, 7}};
    ((FormLayout)panel.getLayout()).setRowGroups(sourceGrid);
    linkTypeField = new CommentTextArea();
    panel.add(linkTypeField, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JScrollPane sourcePane = new JScrollPane();
    // The sources pane spans rows 1 to 3, so it takes the growing filler row as well.
    panel.add(sourcePane, new CellConstraints(3, 1, 1, 3, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    sourceList = new HintedList();
    sourcePane.setViewportView(sourceList);
    final JScrollPane targetPane = new JScrollPane();
    targetPane.setHorizontalScrollBarPolicy(31);
    targetPane.setVerticalScrollBarPolicy(21);
    panel.add(targetPane, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    targetList = new HintedList();
    targetPane.setViewportView(targetList);
    final JLabel label1 = new JLabel();
    label1.setText("Link type:");
    label1.setDisplayedMnemonic('L');
    SupportCode.setDisplayedMnemonicIndex(label1, 0);
    panel.add(label1, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label2 = new JLabel();
    label2.setText("Target:");
    panel.add(label2, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    final JLabel label3 = new JLabel();
    label3.setText("Sources:");
    panel.add(label3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    countLabel = new JLabel();
    countLabel.setText("...");
    panel.add(countLabel, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    // Together with the mnemonic above, this lets the key L move focus to the link type field.
    label1.setLabelFor(linkTypeField);
  }

  public JComponent getComponent() {
    return panel;
  }
}
