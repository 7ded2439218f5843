package app.issue;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.detach.Lifespan;

/**
 * The main panel of an issue view: the rows of fields that the view's model describes, filled from
 * the issue that the view shows and kept up to date while it is shown.
 */
class IssueContentPanel implements ViewPanel {
  private final FieldLayout layout = new FieldLayout();
  private final JComponent panel;
  private final JScrollPane view;

  public IssueContentPanel(LinkSource settings, IssueFieldSet fields, IssueFieldContext context, IssueViewModel model) {
    model.describeFields(layout);
    panel = layout.createPanel();
    UiStyle.applyPanelStyle((JPanel) panel);
    view = new JScrollPane(panel);
    ComponentUtils.setupScrolling(view);
    ViewListener.DEFAULT.attach(panel, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent component) {
        layout.show(handle);
        handle.addListener(life, new Refreshable() {
          public void refresh() {
            layout.show(handle);
          }
        });
      }
    });
  }

  public JComponent getView() {
    return view;
  }

  public void dispose() {
    layout.show(null);
  }
}
