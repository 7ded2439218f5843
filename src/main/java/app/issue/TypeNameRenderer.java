/*
 * Writes the issue type name of the pair's first value as the cell's text. Null, String and
 * String[] values, and items without a type, leave the text unchanged.
 */
package app.issue;

class TypeNameRenderer implements CellFormatter {
	@Override
	public void render(CellState cell, CellText formatting, Object val) {
		ComponentPair pair = (ComponentPair) val;
		Object cellValue = pair.getFirst();
		if (cellValue == null)
			return;
		if (cell.isFiltering()) {
			if (cellValue instanceof String)
				return;
		}
		if (!(cellValue instanceof String[]) && !(cellValue instanceof String)) {
			IssueType type = ((ItemDescriptor) cellValue).getIssueType();
			if (type != null) {
				formatting.setText(type.getName());
			}
		}
	}
}
