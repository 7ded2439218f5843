package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;

/**
 * What a drop-down selector of one field offers: the field's value, and a null item shown with its
 * text when the field may be left empty. Rendering a value makes it the selected item.
 */
class ItemSelector implements ValueRenderer {
  private final SelectionModel model = new SelectionModel();
  private Object nullItem;
  private String nullText;
  private boolean nullable;

  public void setNullItem(Object nullItem) {
    this.nullItem = nullItem;
  }

  public void setNullText(String nullText) {
    this.nullText = nullText;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  public SelectionModel getModel() {
    return model;
  }

  /**
   * The chosen item; null for the null item.
   */
  public Object getChosen() {
    Object chosen = model.getSelectedItem();
    return chosen == nullItem ? null : chosen;
  }

  /**
   * Shows the null item with its text, and the other items by their names.
   */
  public CellRenderer getRenderer() {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        if (value == nullItem)
          canvas.appendText(nullText);
        else if (value instanceof FieldValue2)
          canvas.appendText(((FieldValue2) value).getName());
        else if (value != null)
          canvas.appendText(String.valueOf(value));
      }
    };
  }

  public void render(DisplayValue value, Linker linker) {
    List items = Collections15.arrayList();
    if (nullable)
      items.add(nullItem);
    Object current = value.getValue();
    if (current != null && !items.contains(current))
      items.add(current);
    model.setItems(items);
    model.setSelectedItem(current == null ? nullItem : current);
  }

  /**
   * Empties the selector when its lifespan ends.
   */
  public Detach getDetach() {
    return new Detach() {
      protected void doDetach() {
        model.setItems(Collections15.arrayList());
      }
    };
  }
}
