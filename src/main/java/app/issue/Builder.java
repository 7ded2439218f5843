package app.issue;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.almworks.util.detach.Lifespan;

/**
 * Builds a check-box list of a field's options: the options are the items of the model, the
 * checked ones start as the model's value, a list.
 */
class Builder {
  private boolean wrapped = true;
  private CellRenderer renderer;
  private ValueModel model;
  private final SelectionListModel listModel = new SelectionListModel();
  private JComponent component;

  public static Builder create() {
    return new Builder();
  }

  /**
   * A wrapped list scrolls.
   */
  public void setWrapped(boolean wrapped) {
    this.wrapped = wrapped;
  }

  public void setRenderer(CellRenderer renderer) {
    this.renderer = renderer;
  }

  public void setModel(ValueModel model) {
    this.model = model;
  }

  /**
   * The list, made on the first call; each check or uncheck goes to the list model.
   */
  public JComponent getComponent() {
    if (component != null)
      return component;
    SelectionModel options = model instanceof SelectionModel ? (SelectionModel) model : new SelectionModel();
    final CheckList list = new CheckList(options);
    if (renderer != null)
      list.setRenderer(renderer);
    Object value = model == null ? null : model.getValue();
    if (value instanceof List)
      list.getSelectionModel().setSelection((List) value);
    listModel.setValues(list.getSelectionModel().getSelection());
    list.getSelectionModel().addChangeListener(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
        listModel.setValues(list.getSelectionModel().getSelection());
      }
    });
    component = wrapped ? new JScrollPane(list) : list;
    return component;
  }

  public SelectionListModel getListModel() {
    return listModel;
  }
}
