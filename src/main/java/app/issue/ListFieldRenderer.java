package app.issue;

import java.util.List;

class ListFieldRenderer implements FieldRenderer {
  @Override
  public void render(CellState extraValue, TextCell value, List effectiveValues) {
    // A TaggedList with a label shows only that label. Every other case goes to labelSeparator.
    if (effectiveValues instanceof TaggedList) {
      TaggedList taggedList = (TaggedList) effectiveValues;
      String label = taggedList.getLabel();
      if (label != null) {
        value.setText(label);
        return;
      }
    }
    LabelFieldType.labelSeparator.render(extraValue, value, effectiveValues);
  }
}
