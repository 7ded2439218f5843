/*
 * When run, copies the name of the owner's currently selected ColumnValue into the target under
 * the stored key. The name passes through Util.NN, so a missing selection or name is not written
 * as null.
 */
package app.issue;

import org.almworks.util.Util;

class SelectionUpdater implements Runnable {
  final LinkSource target;
  final String key;
  final ValueSelector owner;

  SelectionUpdater(ValueSelector owner, LinkSource selection, String targetState) {
    this.owner = owner;
    this.target = selection;
    this.key = targetState;
  }

  public void run() {
    ColumnValue selectedValue = (ColumnValue) owner.values.current();
    target.setString(key, Util.NN(selectedValue == null ? null : selectedValue.getName()));
  }
}
