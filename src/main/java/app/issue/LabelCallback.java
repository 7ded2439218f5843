package app.issue;

import java.util.Map;

/**
 * Is handed the labels of a labels field that the store holds and the server no longer listed;
 * the controller keeps their names as unknown labels of the current update.
 */
class LabelCallback implements ComponentVisitor<Map> {
  final SyncController owner;
  final TextListField field;
  final LabelField labels;

  LabelCallback(SyncController owner, TextListField field, LabelField labels) {
    this.owner = owner;
    this.field = field;
    this.labels = labels;
  }

  public void accept(Map remaining) {
    owner.addUnknownLabels(remaining.keySet());
  }
}
