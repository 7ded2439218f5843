/*
 * Renders an Integer cell as decimal text and leaves the cell empty for null.
 */
package app.issue;

final class IntegerValueHandler implements CellRenderer<Integer> {
  @Override
  public void render(CellState context, CellCanvas dest, Integer value) {
    if (value == null)
      return;
    dest.appendText(String.valueOf(value.intValue()));
  }
}
