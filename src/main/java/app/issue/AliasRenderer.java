/*
 * Shows a field value's name in a table cell and appends its id in parentheses whenever the id
 * differs from the name and is not "-1".
 */
package app.issue;

class AliasRenderer implements CellFormatter<FieldValue2> {
	@Override
	public void render(CellState cell, CellText formatting, FieldValue2 wrapper) {
		String id = wrapper.getId();
		String label = wrapper.getName();
		formatting.setText(label);
		if (!"-1".equals(id) && !label.equals(id)) {
			TextBuilder builder = formatting.getAppender();
			builder.append(" (");
			builder.append(id);
			builder.append(")");
			if (!cell.isSelected()) {
				// When the cell isn't selected, the appended id is drawn in a color halfway
				// between the cell's foreground and background.
				builder.setColor(ColorUtil.blend(cell.getForeground(), cell.getBackground(), 0.5F));
			}
		}
	}
}
