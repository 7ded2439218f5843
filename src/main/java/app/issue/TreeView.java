package app.issue;

import java.util.List;

import javax.swing.JList;

import org.almworks.util.Collections15;
import org.almworks.util.detach.DetachComposite;

/**
 * A list of the items of a model, shown again each time the model changes, with the actions that
 * the view offers on them.
 */
public class TreeView extends JList implements Request {
  private final List actions = Collections15.arrayList();
  private DetachComposite modelLife;

  /**
   * Shows the model's items, and follows its changes until another model is set.
   */
  public void setModel(final ModelState model) {
    if (modelLife != null)
      modelLife.detach();
    modelLife = new DetachComposite();
    setListData(model.getItems().toArray());
    model.addListener(modelLife, new Refreshable() {
      public void refresh() {
        setListData(model.getItems().toArray());
      }
    });
  }

  public void addAll(List actions) {
    this.actions.addAll(actions);
  }
}
