/*
 * Writes a TaggedList's label when it has one; any other value, or a list without a label, goes to
 * the shared label separator writer.
 */
package app.issue;

class ListFieldRenderer implements ValueWriter {
  @Override
  public void write(OutputFormat extraValue, TextSink value, Object effectiveValues) {
    if (effectiveValues instanceof TaggedList) {
      TaggedList taggedList = (TaggedList) effectiveValues;
      String label = taggedList.getLabel();
      if (label != null) {
        value.append(label);
        return;
      }
    }
    LabelFieldType.labelSeparator.write(extraValue, value, effectiveValues);
  }
}
