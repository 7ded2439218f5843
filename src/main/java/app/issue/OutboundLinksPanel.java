/*
 * Builds and runs a non-modal dialog for creating outbound links from one issue. show assembles
 * the panel and fills the read-only picker with the primary issue. It binds the link-type field to
 * a link selection model and ties these bindings to a detach composite, which is released once the
 * panel stops being displayable. validate sets the hint label and enables the parent context only
 * when a link type is chosen and stripKeys reports no invalid keys. buildPanel lays out the
 * Source, Link type and Targets rows and the hint.
 */
package app.issue;

import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.DetachComposite;

class OutboundLinksPanel {
  private IssueListView targetPicker;
  JTextArea targetsArea;
  CommentTextArea sourceField;
  private JPanel panel;
  private JLabel hintLabel;

  public OutboundLinksPanel() {
    buildPanel();
    sourceField.setFilter(ArtifactLink.createFilter((String)null));
    hintLabel.setForeground(Colors.HINT_TEXT);
    hintLabel.putClientProperty("UIUtil.setDefaultLabelAlignment", false);
    // The picker only displays the primary issue, so it is made read-only, disabled and
    // unfocusable.
    disableTarget(targetPicker);
    ComponentUtils.prepare(panel);
    Components.finish(panel);
  }

  private void disableTarget(IssueListView picker) {
    picker.setReadOnly();
    final JComponent comp = picker.getSwingComponent();
    comp.setEnabled(false);
    comp.setFocusable(false);
  }

  public static void show(ActionContext context, Issue primaryIssue, String targetKeys,
    BooleanHolder facade, ActionHandler actionHandler, Runnable refocusRunnable, WeakTargetHolder target)
  {
    // errset becomes true only after the dialog is shown and registered; if anything earlier
    // returns or throws, the finally block still runs the caller's refocus action.
    boolean errset = false;
    try {
      OptionDialog dialog = OptionDialog.create(context, "jira.createLinks.outbound");
      dialog.setModal(false);
      LinkSource linkSource = dialog.getContext();
      IssueFieldContext ifc = IssueFieldContext.forIssue(primaryIssue);
      // Returning here leaves errset false, so refocusRunnable runs even though no dialog appears.
      if (ifc == null)
        return;
      dialog.addDataProvider(LinkDataProvider.create(linkSource, facade));
      final DetachComposite life = new DetachComposite();
      OutboundLinksPanel linksPanel = new OutboundLinksPanel();
      DataContainer container = primaryIssue.getContainer();
      // A null backend is passed when the issue has no container.
      SelectionModel fld =
        ifc.createLinkField(life, linkSource, container == null ? null : container.getBackend(), false);
      IssueFieldSet ifs = ifc.getFieldSet();
      linksPanel.targetPicker.setColumns(ListModels.of(ifs.keyColumn, ifs.summaryColumn));
      linksPanel.targetPicker.setItems(ListModels.of(primaryIssue));
      linksPanel.sourceField.setModel(fld);
      // Focus starts on the link-type field when no type is preselected, and on the targets area
      // otherwise.
      if (null == fld.getSelectedItem())
        dialog.setInitialFocus(linksPanel.sourceField.getFocusComponent());
      else
        dialog.setInitialFocus(linksPanel.targetsArea);
      String keys = Util.NN(targetKeys).trim();
      IssueKeyText.installPlainTextTransfer(life, linksPanel.targetsArea, keys);
      dialog.setOkAction(Boolean.TRUE, new DocumentTask("OK", linksPanel));
      final JPanel lifePanel = linksPanel.panel;
      lifePanel.addHierarchyListener(new HierarchyListener() {
        public void hierarchyChanged(HierarchyEvent e) {
          // Once the panel stops being displayable, the listener removes itself and detaches life,
          // ending everything registered with it, such as the link field and the key transfer.
          if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !lifePanel.isDisplayable()) {
            lifePanel.removeHierarchyListener(this);
            life.detach();
          }
        }
      });
      dialog.show("Create Outbound Links", linksPanel.panel,
        new ResultCallback2(fld, linkSource, linksPanel, actionHandler, refocusRunnable));
      target.setTarget(dialog);
      errset = true;
    } finally {
      if (!errset) {
        try {
          refocusRunnable.run();
        } catch (Exception e) {
          Log.error(e);
        }
      }
    }
  }

  /**
   * Hints are checked in order: missing link type, then empty keys, then invalid keys, and only
   * the first that applies is shown. The parent is enabled only when none applies. For example, a
   * chosen type with keys that stripKeys reports disables the parent and lists those keys.
   */
  static void validate(PresentationContext parent, OutboundLinksPanel panel) {
    String hint = null;
    LinkDirection linkDirection = (LinkDirection)panel.sourceField.getModel().getSelectedItem();
    if (null == linkDirection) {
      hint = "Please select link type.";
    } else {
      String keys = panel.targetsArea.getText().trim();
      if (keys.length() == 0) {
        hint = "Please enter target artifact keys. You can use drag and drop.";
      }
      else {
        String wrong = IssueKeyText.stripKeys(keys);
        if (wrong != null)
          hint = "The following keys are invalid: " + wrong;
      }
    }
    parent.setEnabled(hint == null);
    panel.hintLabel.setText(Util.NN(hint));
  }


  private void buildPanel() {
    JLabel label2;
    JLabel label3;
    {
      JPanel mainPanel = new JPanel();
      panel = mainPanel;
      // Three columns: labels, a 4dlu gap and a growing field column. Nine rows alternate between
      // content and 4dlu gaps, and row 7 grows.
      FormLayout mainPanelLayout = new FormLayout(
        "fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow",
        "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,"
         +"center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow,top:4dlu:noGrow,"
         +"center:max(d;4px):noGrow");
      // Rows 1, 3 and 5 share one height.
      mainPanelLayout.setRowGroups(new int[][]{{1, 3, 5}});
      mainPanel.setLayout(mainPanelLayout);
    }
    {
      JLabel label1 = new JLabel();
      label1.setText("Source:");
      panel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
        CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    }
    {
      sourceField = new CommentTextArea();
      // The link-type field sits in row 3 beside the Link type label; components are not added in
      // row order, so check cell coordinates before moving rows.
      panel.add(sourceField, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT,
        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }
    {
      label2 = new JLabel();
      label2.setText("Link type:");
      label2.setDisplayedMnemonic('L');
      SupportCode.setDisplayedMnemonicIndex(label2, 0);
      panel.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT,
        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }
    {
      JScrollPane scrollPane1 = new JScrollPane();
      // The targets scroll pane spans rows 5 to 7, which includes the growing row.
      panel.add(scrollPane1, new CellConstraints(3, 5, 1, 3, CellConstraints.FILL,
        CellConstraints.FILL, new Insets(0, 0, 0, 0)));
      {
        targetsArea = new JTextArea();
        JTextArea targetsArea = this.targetsArea;
        targetsArea.setRows(2);
        targetsArea.setLineWrap(true);
        targetsArea.setWrapStyleWord(true);
        targetsArea.setColumns(40);
        scrollPane1.setViewportView(targetsArea);
      }
    }
    {
      hintLabel = new JLabel();
      hintLabel.setText("Please enter target keys.");
      // This is the initial text; each validate run replaces it.
      panel.add(hintLabel, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT,
        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }
    {
      label3 = new JLabel();
      label3.setText("Targets:");
      label3.setDisplayedMnemonic('T');
      SupportCode.setDisplayedMnemonicIndex(label3, 0);
      panel.add(label3, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT,
        CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    }
    {
      JScrollPane scrollPane2 = new JScrollPane();
      // The issue picker fills row 1, beside the Source label.
      panel.add(scrollPane2,
        new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL,
          new Insets(0, 0, 0, 0)));
      {
        targetPicker = new IssueListView();
        IssueListView picker = this.targetPicker;
        picker.setEnabled(false);
        scrollPane2.setViewportView(picker);
      }
    }
    // These label links let mnemonics L and T move focus to the link-type field and the targets
    // area.
    label2.setLabelFor(sourceField);
    label3.setLabelFor(targetsArea);
  }

  public JComponent getComponent() {
    return panel;
  }
}
