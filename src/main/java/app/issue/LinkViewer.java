/*
 * Link panel whose editor is a CommentTextArea over a link selection model taken from the field
 * context. The chosen LinkDirection is read back from whatever sits in the panel's WEST slot.
 * getComponentForPanel returns the opposite field's component while nothing is selected there, and
 * otherwise the panel's main component.
 */
package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.almworks.util.detach.Lifespan;

class LinkViewer extends IssueLinkPanel {
  public LinkViewer(LinkManager linkManager, LinkSource source) {
    super(linkManager, source);
  }

  @Override
  protected JComponent createComponent(Lifespan life, IssueFieldContext fieldContext, Artifact issueRef, Refreshable listener) {
    SelectionModel component = fieldContext.createLinkField(life, getSettings(), issueRef, true);
    CommentTextArea field = new CommentTextArea();
    field.setModel(component);
    field.setFilter(ArtifactLink.createFilter("-- no link --"));
    field.setColumns(10);
    // The change listener is registered against life, so it is removed when that lifespan ends.
    field.getModel().addChangeListener(life, listener);
    return field;
  }

  @Override
  protected void bindSelection(Context context, LinkDirection direction, String linkName) {
    // The direction is written into the settings before the base binding runs, so the base binding
    // sees it.
    IssueFieldContext.setLinkType(getSettings(), direction);
    super.bindSelection(context, direction, linkName);
  }

  @Override
  protected boolean supportsLinks() {
    return true;
  }

  @Override
  protected LinkDirection findLinkedItem(JPanel viewer) {
    Component linkedItem = ((BorderLayout) viewer.getLayout()).getLayoutComponent(viewer, BorderLayout.WEST);
    // Null is returned when the WEST slot is empty or holds some other component.
    return linkedItem instanceof CommentTextArea
      ? (LinkDirection) ((CommentTextArea) linkedItem).getModel().getValue()
      : null;
  }

  public JComponent getComponentForPanel(JPanel panel) {
    CommentTextArea oppositeComponent = (CommentTextArea) getOppositeComponent(panel);
    // The cast assumes the opposite component is a CommentTextArea, as createComponent builds it.
    return oppositeComponent.getModel().getValue() == null
      ? oppositeComponent.getComponent()
      : getMainComponent(panel);
  }

  public JComponent getComponent(JComponent viewer) {
    return getComponentForPanel((JPanel) viewer);
  }
}
