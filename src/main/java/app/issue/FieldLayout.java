package app.issue;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.almworks.util.Collections15;

/**
 * The rows of fields that an item view shows, in the order that its model describes them: a
 * label and the field's value as text, separators between groups, and the custom fields last.
 * createPanel builds the panel, show fills it from an issue's handle; a row whose value is empty
 * is hidden when it asks for that.
 */
class FieldLayout {
  private static final int TEXT = 0;
  private static final int DATE = 1;
  private static final int DURATION = 2;
  private static final int LIST = 3;

  private final List rows = Collections15.arrayList();
  private JPanel customPanel;
  private FilterOperator customFields;
  private VisibleIssueFilter customFilter;

  public void addField(String label, FilterOperator field) {
    rows.add(new Row(label, field, TEXT, false));
  }

  /**
   * The row is shown only while the filter accepts the field's value.
   */
  public void addFilteredField(String label, FilterOperator field, CurrentUserFilter filter) {
    Row row = new Row(label, field, TEXT, true);
    row.filter = filter;
    rows.add(row);
  }

  public void addSeparator() {
    rows.add(null);
  }

  /**
   * withTime shows the time of day too; relative adds how many days ago the date is.
   */
  public void addDateField(String label, FilterOperator field, boolean hideEmpty, boolean withTime, boolean relative) {
    Row row = new Row(label, field, DATE, hideEmpty);
    row.withTime = withTime;
    row.relative = relative;
    rows.add(row);
  }

  /**
   * The value is a number of seconds.
   */
  public void addDurationField(String label, FilterOperator field, boolean hideEmpty) {
    rows.add(new Row(label, field, DURATION, hideEmpty));
  }

  /**
   * The values are shown separated by commas, in the comparator's order when one is given.
   */
  public void addListField(String label, FilterOperator field, boolean hideEmpty, Comparator order) {
    Row row = new Row(label, field, LIST, hideEmpty);
    row.order = order;
    rows.add(row);
  }

  /**
   * A plain value such as a number or a flag.
   */
  public void addValueField(String label, FilterOperator field) {
    rows.add(new Row(label, field, TEXT, false));
  }

  /**
   * The field's value lists the issue's custom fields; each that the filter accepts gets a row.
   */
  public void addCustomFields(FilterOperator fields, VisibleIssueFilter filter) {
    customFields = fields;
    customFilter = filter;
  }

  public JComponent createPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    int y = 0;
    for (Iterator ii = rows.iterator(); ii.hasNext(); y++) {
      Row row = (Row) ii.next();
      if (row == null) {
        panel.add(new JSeparator(), constraints(0, y, 2));
        continue;
      }
      panel.add(row.label, constraints(0, y, 1));
      panel.add(row.value, constraints(1, y, 1));
    }
    customPanel = new JPanel(new GridBagLayout());
    panel.add(customPanel, constraints(0, y, 2));
    GridBagConstraints rest = constraints(0, y + 1, 2);
    rest.weighty = 1;
    panel.add(new JPanel(), rest);
    return panel;
  }

  /**
   * Fills the rows with the values that the handle holds.
   */
  public void show(ObservableHandle handle) {
    for (Iterator ii = rows.iterator(); ii.hasNext();) {
      Row row = (Row) ii.next();
      if (row == null)
        continue;
      Object value = handle == null ? null : row.field.getValue(handle);
      String text = format(row, value);
      row.value.setText(text);
      boolean visible = !(row.hideEmpty && text.length() == 0) && (row.filter == null || row.filter.accepts(value));
      row.label.setVisible(visible);
      row.value.setVisible(visible);
    }
    if (customPanel == null)
      return;
    customPanel.removeAll();
    List fields = customFields == null || handle == null ? null : (List) customFields.getValue(handle);
    int y = 0;
    for (Iterator ii = fields == null ? Collections15.emptyIterator() : fields.iterator(); ii.hasNext();) {
      FilterOperator field = (FilterOperator) ii.next();
      if (customFilter != null && !customFilter.accepts(field, handle))
        continue;
      Row row = new Row(field.getName() + ":", field, TEXT, false);
      row.value.setText(format(row, field.getValue(handle)));
      customPanel.add(row.label, constraints(0, y, 1));
      customPanel.add(row.value, constraints(1, y++, 1));
    }
    customPanel.revalidate();
  }

  private static GridBagConstraints constraints(int x, int y, int width) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = width;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = x == 0 && width == 1 ? 0 : 1;
    c.insets = new Insets(1, 2, 1, 6);
    return c;
  }

  static String format(Row row, Object value) {
    if (value == null)
      return "";
    if (row.kind == DATE && value instanceof Date) {
      Date date = (Date) value;
      DateFormat format = row.withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        : DateFormat.getDateInstance(DateFormat.MEDIUM);
      String text = format.format(date);
      if (row.relative) {
        long days = (System.currentTimeMillis() - date.getTime()) / (24L * 60 * 60 * 1000);
        text += days == 0 ? " (today)" : " (" + days + " days ago)";
      }
      return text;
    }
    if (row.kind == DURATION && value instanceof Number)
      return DurationFormat.format(((Number) value).intValue(), true);
    if (value instanceof Object[])
      value = Collections15.arrayList((Object[]) value);
    if (value instanceof Collection) {
      List values = Collections15.arrayList((Collection) value);
      if (row.order != null)
        java.util.Collections.sort(values, row.order);
      StringBuffer text = new StringBuffer();
      for (Iterator ii = values.iterator(); ii.hasNext();)
        text.append(text.length() > 0 ? ", " : "").append(format(row, ii.next()));
      return text.toString();
    }
    if (value instanceof FieldValue2)
      return String.valueOf(((FieldValue2) value).getName());
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? "Yes" : "No";
    return String.valueOf(value);
  }

  private static class Row {
    final JLabel label;
    final JLabel value = new JLabel();
    final FilterOperator field;
    final int kind;
    final boolean hideEmpty;
    CurrentUserFilter filter;
    boolean withTime;
    boolean relative;
    Comparator order;

    Row(String label, FilterOperator field, int kind, boolean hideEmpty) {
      this.label = new JLabel(label);
      this.field = field;
      this.kind = kind;
      this.hideEmpty = hideEmpty;
    }
  }
}
