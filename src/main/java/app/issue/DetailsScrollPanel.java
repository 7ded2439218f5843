/*
 * Builds a scrollable issue details view: an issue form is created, styled, given the custom
 * fields panel and a panel watcher, then wrapped in a scroll pane. The form and the watcher
 * register on one DetachComposite, so dispose releases them together.
 */
package app.issue;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;

public class DetailsScrollPanel implements ViewPanel {
  private final JComponent view;
  private final DetachComposite detach = new DetachComposite();

  public DetailsScrollPanel(IssueFieldSet fields, IssueFieldContext fieldContext, boolean createOnly, LinkSource source) {
    IssueForm form = new IssueForm(fields, fieldContext, LayoutStyle.DEFAULT, createOnly, detach);
    final JPanel host = (JPanel) form.getComponent();
    UiStyle.applyPanelStyle(host);
    UiTweaks.adjustPanel(host);
    CustomFieldsPanel.install(host, fields.linksStore, LayoutStyle.DEFAULT, fields, source);

    new PanelWatcher().attach(detach, host, true);
    host.setBackground(UiStyle.getBackground());
    host.setBorder(UiStyle.PANEL_BORDER);

    // ScrollablePanel wraps the host before it goes into the scroll pane, and the pane rather than
    // the form is what getView returns.
    JScrollPane scrollPane = new JScrollPane(new ScrollablePanel(host));
    UiTweaks.adjustScrollPane(scrollPane);
    ComponentUtils.setupScrolling(scrollPane);
    ComponentUtils.removeBorder(scrollPane);
    view = scrollPane;
  }

  public JComponent getView() {
    return view;
  }

  public void dispose() {
    detach.detach();
  }

  /**
   * Each call wraps this panel in a new DisposeDetach.
   */
  public Detach asDetach() {
    return new DisposeDetach(this);
  }
}
