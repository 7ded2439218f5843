/*
 * Shows or hides a component after a request, based on whether the operator accepts the handle and
 * holds a non-empty list for it.
 */
package jira;

import app.issue.*;

import java.util.List;

import javax.swing.JComponent;

public class EmptyValueVisibility implements ResultHandler2 {
  private final JComponent component;
  private final boolean invertVisibility;

  public EmptyValueVisibility(JComponent component, boolean invertVisibility) {
    this.component = component;
    this.invertVisibility = invertVisibility;
  }

  @Override
  public void handle(Request request, FilterOperator operator, ObservableHandle handle) {
    boolean multiple = false;
    boolean set = operator.accepts(handle);
    if (set) {
      List list = (List) operator.getValue(handle);
      multiple = !list.isEmpty();
    }
    // XOR flips the result when invertVisibility is set: an empty or unaccepted value normally
    // hides the component, but shows it when inverted.
    multiple = multiple ^ invertVisibility;
    component.setVisible(multiple);
  }
}
