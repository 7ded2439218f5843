package app.issue;

import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Builds the form panels of a field's selectors, and brings them up to date with the issue that
 * the form's view shows: with no issue shown, they offer nothing. It also builds panels of option
 * buttons over an option model.
 */
class PanelBuilder extends ViewBinder {
  private final List panels = Collections15.arrayList();
  private boolean multiline;
  private PanelStyle style = PanelStyle.DEFAULT;
  private Comparator order;
  private boolean labelVisible = true;
  private CellRenderer renderer = CellRenderer.DEFAULT;
  private OptionModel model;

  public static PanelBuilder create() {
    return new PanelBuilder();
  }

  /**
   * Whether a panel of option buttons names the picked option under the buttons.
   */
  public void setLabelVisible(boolean labelVisible) {
    this.labelVisible = labelVisible;
  }

  /**
   * Draws the options of a panel of option buttons.
   */
  public void setRenderer(CellRenderer renderer) {
    this.renderer = renderer;
  }

  public void setModel(OptionModel model) {
    this.model = model;
  }

  /**
   * A panel with a button for each option of the model.
   */
  public JComponent build() {
    return new OptionPanel(model, renderer, labelVisible);
  }

  /**
   * A multi-line panel shows more of its options at once.
   */
  public void setMultiline(boolean multiline) {
    this.multiline = multiline;
  }

  public void setStyle(PanelStyle style) {
    this.style = style;
  }

  public void setOrder(Comparator order) {
    this.order = order;
  }

  public FieldPanel build(CommentTextArea selector, Lifespan life) {
    selector.setVisibleRowLimit(multiline ? 20 : 8);
    FieldPanel panel = new FieldPanel(selector, style, order);
    panels.add(panel);
    return panel;
  }

  public void bind(IssueView view, LinkSource links) {
    if (view != IssueView.EMPTY)
      return;
    for (int i = 0; i < panels.size(); i++)
      ((FieldPanel) panels.get(i)).setOptions(Collections15.emptyList(), null);
  }
}
