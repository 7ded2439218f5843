/*
 * Info panel that shows a link and its text when the context's sorter holds a `LinkInfo` value.
 * Both labels start hidden and are shown only after `setLink` succeeds, so an
 * `InvalidLinkException` leaves the panel blank; `init` runs last, after the form is filled.
 */
package app.issue;

import javax.swing.JComponent;

public class LinkInfoPanel extends InfoPanel {
  private final LinkInfoForm panel;

  public LinkInfoPanel(JiraContext jc2) {
    super(jc2);
    panel = new LinkInfoForm();
    ContentSource source = jc2.getSorter();
    panel.iconLabel.setVisible(false);
    panel.textLabel.setVisible(false);
    if(source.hasValue()) {
      LinkInfo ci = (LinkInfo) source.getValue();
      if(ci != null) {
        try {
          panel.setLink(ci.getLink());
          panel.iconLabel.setVisible(true);
          panel.textLabel.setText(ci.getText());
          panel.textLabel.setVisible(true);
        } catch(InvalidLinkException e) {
        }
      }
    }
    init();
  }

  protected JComponent getComponent() {
    return panel.root;
  }

  public static PanelAction getLinkHelp(EditCommentAction em) {
    return createAction(em, LinkInfoPanel.class);
  }
}
