/*
 * Accepts only items that are SelectableItem instances and currently selected; null and any other
 * type are rejected.
 */
package app.issue;

final class ReadableItemFilter extends AbstractFilter<FieldValue2> {
  @Override
  public boolean accepts(FieldValue2 item) {
    return item instanceof SelectableItem
      && ((SelectableItem) item).isSelected();
  }
}
