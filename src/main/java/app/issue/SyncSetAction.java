/*
 * On refresh, asks the controller for the related-key set of the two values and writes it to the
 * setting only when Util.equals finds it different from the current value.
 */
package app.issue;

import java.util.Set;

import org.almworks.util.Util;

class SyncSetAction implements Refreshable {
  final FieldValue2 first;
  final FieldValue2 second;
  final Ordering setting;
  final JiraDependencyCache controller;

  SyncSetAction(JiraDependencyCache controller, FieldValue2 first, FieldValue2 second, Ordering setting) {
    this.controller = controller;
    this.first = first;
    this.second = second;
    this.setting = setting;
  }

  @Override
  public void refresh() {
    Set related = controller.getRelatedKeys(first, second);
    if (!Util.equals(related, (Set) setting.getValue())) setting.setValue(related);
  }
}
