/*
 * Table column that shows the status, type and priority icons of an issue side by side; one
 * instance serves as renderer, tooltip provider, comparator and column configurer. Slot indexes 0,
 * 1 and 2 map to the status, type and priority keys through getIconKey, and every feature builds
 * the same three-icon strip from those keys. The column width is fixed to the strip width, and
 * sorting compares the three keys in slot order.
 */
package app.issue;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.almworks.util.Log;

class StatusTypePriorityColumn implements Comparator, CellValueWriter<Issue>, TooltipProvider, ColumnConfigurer {
  private static final int ICON_SIZE = 16;
  private static final int ICON_COUNT = 3;
  private final IssueFieldSet context;

  private StatusTypePriorityColumn(IssueFieldSet context) {
    this.context = context;
  }

  public static ColumnDescriptor create(IssueFieldSet context) {
    ColumnBuilder builder = new ColumnBuilder();
    builder.setId("Icons_StatusTypePriority");
    builder.setName("Status, Type, Priority (icons)");
    builder.setWidth(ColumnWidths.standard());
    builder.setShortName("STP");
    builder.setDescription("Status, Type, Priority");
    StatusTypePriorityColumn column = new StatusTypePriorityColumn(context);
    builder.setConfigurer(column);
    builder.setRenderer(column);
    builder.setTooltip(column);
    builder.setComparator(column);
    return builder.build();
  }

  @Override
  public void write(CellContext cell, RendererState painter, Issue issue) {
    // Only positions 0 and 1 pass their column to the painter; the icons are set for every
    // position.
    if (cell.getPosition() < 2) {
      painter.setColumn(cell.getColumn());
    }
    painter.setIcon(buildIcons(issue));
  }

  private IconStrip buildIcons(Issue issue) {
    Icon[] icons = new Icon[ICON_COUNT];
    for (int i = 0; i < icons.length; i++)
      icons[i] = getIcon(issue, i);
    // The strip uses icon size 16 and the layout numbers 0, 2, 5 and 5; slots whose issue has no
    // value hold null.
    return IconStrip.create(ICON_SIZE, 0, 2, 5, 5, icons);
  }

  private FilterOperator getIconKey(int i) {
    switch (i) {
    case 0:
      return context.status;
    case 1:
      return context.type;
    case 2:
      return context.priority;
    // The shown callers use indexes below ICON_COUNT only; any other index is logged and treated
    // as status.
    default:
      Log.error("Illegal icon key index " + i);
      return context.status;
    }
  }

  @Override
  public String getToolTipText(CellContext cell, Issue issue, Point point, Rectangle rectangle) {
    IconStrip icons = buildIcons(issue);
    // indexAt maps the mouse x position to a slot; positions outside the three slots get no
    // tooltip.
    int index = icons.indexAt(point.x);
    if (index < 0 || index >= ICON_COUNT)
      return null;
    return getIconTooltip(issue, index);
  }

  private String getIconTooltip(Issue issue, int i) {
    FilterOperator key = getIconKey(i);
    FieldValue value = (FieldValue) key.getValue(issue.getSessionContext());
    if (value == null)
      return null;
    // The tooltip is the key's name, a colon and the value's display name; for example, name
    // Priority and value High give "Priority: High".
    return key.getName() + ": " + value.getDisplayName();
  }

  private Icon getIcon(Issue issue, int i) {
    if (issue == null)
      return null;
    FilterOperator key = getIconKey(i);
    FieldValue value = (FieldValue) key.getValue(issue.getSessionContext());
    return value != null ? value.getIcon() : null;
  }

  public void configureColumn(int i, TableColumn column) {
    // A null issue gives all-null icons, so only the strip's width is used here; the minimum,
    // maximum and preferred widths are equal and resizing is off.
    IconStrip icons = buildIcons((Issue) null);
    column.setMinWidth(icons.getIconWidth());
    column.setMaxWidth(icons.getIconWidth());
    column.setResizable(false);
    column.setPreferredWidth(icons.getIconWidth());
  }

  public int getColumnWidth(JTable table, IssueTableModel model, RowContext rowContext, int i) {
    return buildIcons((Issue) null).getIconWidth();
  }

  public int getColumnWidth(TableColumn column, int i) {
    return buildIcons((Issue) null).getIconWidth();
  }

  public int compareRows(Issue issue1, Issue issue2) {
    // When either row is null, Comparisons.compareNullable decides with its true flag, and no
    // field values are read.
    if (issue1 == null || issue2 == null)
      return Comparisons.compareNullable(issue1, issue2, true);
    // Status decides first, then type, then priority. For example, equal status with differing
    // type returns the type comparison, and priority is never read.
    for (int i = 0; i < ICON_COUNT; i++) {
      FilterOperator key = getIconKey(i);
      int c = compareByKey(issue1, issue2, key);
      if (c != 0)
        return c;
    }
    return 0;
  }

  private int compareByKey(Issue issue1, Issue issue2, FilterOperator key) {
    return key.compare((FieldValue) key.getValue(issue1.getSessionContext()), (FieldValue) key.getValue(issue2.getSessionContext()));
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareRows((Issue) o1, (Issue) o2);
  }
}
