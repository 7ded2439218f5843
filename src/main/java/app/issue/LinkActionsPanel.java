/*
 * Panel that shows a link tree with a toolbar and a menu of link actions. The constructor builds a
 * grouping model over the tree, registers listeners on it, and records each action as a trailing
 * menu entry under the tree root. While the panel is folded it offers its subtitle and no menu
 * items; when unfolded it offers the menu and no subtitle.
 */
package app.issue;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.almworks.util.Collections15;

class LinkActionsPanel extends BasePanel {
  private final LinkTree actions = new LinkTree();
  /**
   * Field initializers run in declaration order, so actions must be declared before toolbar, which
   * wraps it.
   */
  private final ToolbarView toolbar = new ToolbarView(wrapWithPadding(actions));
  private final List menuItems = Collections15.arrayList();
  String subtitle;
  boolean collapsed;

  public LinkActionsPanel(IssueFieldSet model, LinkSource source) {
    super(source);
    LinkGroupingModel grouping = LinkGroupingModel.create(actions, model, source.getSubset("linksCollapse"));
    grouping.addListener(new TreeUpdateListener(this));
    grouping.removeListener(ListenerFactory.create());
    addAction(grouping, new ActionRef("ArtifactAction.CreateLink"), true);
    addAction(grouping, new SeparatorAction(), true);
    // The default actions go into the menu without being registered as a listener on the grouping
    // model.
    addAction(grouping, StandardActions.DEFAULT, false);
  }

  private void addAction(LinkGroupingModel grouping, IssueAction action, boolean attached) {
    // Attached actions also listen to the grouping model; every action, attached or not, becomes a
    // menu entry.
    if (attached)
      grouping.addListener(action);
    menuItems.add(new ActionEntry(action, actions.getRoot(), Placement.TRAILING));
  }

  public String getSubtitle() {
    return isFolded() ? subtitle : null;
  }

  public ToolbarHandle getToolbar() {
    return toolbar;
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public List getMenuItems() {
    return isFolded() ? null : menuItems;
  }

  private static JComponent wrapWithPadding(JComponent component) {
    // Without padding the tree is used directly. Otherwise it is wrapped in a panel with a 6-pixel
    // empty border on the left side only.
    if (!Components.isPadded())
      return component;
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.add(component, BorderLayout.CENTER);
    wrapper.setBorder(new EmptyBorder(0, 6, 0, 0));
    return wrapper;
  }
}
