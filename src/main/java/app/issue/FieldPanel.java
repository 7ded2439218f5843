package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * A form panel that shows and picks one value of an issue's field in a selector: the options are
 * kept in the panel's order, and the issue's current value is always among them.
 */
class FieldPanel {
  private final CommentTextArea selector;
  private final PanelStyle style;
  private final Comparator order;

  FieldPanel(CommentTextArea selector, PanelStyle style, Comparator order) {
    this.selector = selector;
    this.style = style;
    this.order = order;
  }

  public CommentTextArea getSelector() {
    return selector;
  }

  public PanelStyle getStyle() {
    return style;
  }

  /**
   * Offers the options, with the selected value kept when it is among them or is the given value.
   */
  public void setOptions(Collection options, Object value) {
    List items = Collections15.arrayList(options);
    if (value != null && !items.contains(value))
      items.add(value);
    if (order != null)
      Collections.sort(items, order);
    SelectionModel model = selector.getModel();
    model.setItems(items);
    model.setSelectedItem(value);
  }

  public Object getValue() {
    return selector.getModel().getSelectedItem();
  }

  /**
   * The listener hears of each pick and each change of the options while the lifespan lasts.
   */
  public void addChangeListener(Lifespan life, Refreshable listener) {
    selector.getModel().addChangeListener(life, listener);
  }
}
