/*
 * Rebuilds the custom-field rows of a JGoodies FormLayout panel when the related field keys or the
 * owner's show mode change. refresh reads the source and target values and asks the page state for
 * related keys. It adds the keys of custom fields that accept the filter and compares the result
 * with the last applied state. On a change it removes the old custom rows and, unless mode is 2,
 * lays out regular fields two pairs per row, then long fields one per row. selectedKeys, mode and
 * modified carry the applied state between refreshes.
 */
package app.issue;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class FormRowLayouter implements Refreshable {
  private final ValueSource context;
  /**
   * Row after which regular field rows are inserted; secondRow plays the same part for long
   * fields.
   */
  private final int firstRow;
  private final int secondRow;
  /**
   * Label/component pairs keyed by field key name, looked up with the names in selectedKeys.
   */
  private final Map firstItems;
  private final Map secondItems;
  private final JComponent panel;
  private final ObservableHandle filter;
  private Set selectedKeys;
  private int mode;
  /**
   * False until the first refresh applies a layout, which makes isChanged report a change.
   */
  private boolean modified;
  final CustomFieldsPanel owner;

  public FormRowLayouter(CustomFieldsPanel owner, ValueSource context, int firstRow, Map firstItems, Map secondItems, JComponent panel, ObservableHandle filter, int secondRow) {
    this.owner = owner;
    this.modified = false;
    this.context = context;
    this.firstRow = firstRow;
    this.firstItems = firstItems;
    this.secondItems = secondItems;
    this.panel = panel;
    this.filter = filter;
    this.secondRow = secondRow;
  }

  @Override
  public void refresh() {
    FieldValue2 sourceValue = (FieldValue2) context.get(owner.fieldContext.sourceField);
    FieldValue2 targetValue = (FieldValue2) context.get(owner.fieldContext.targetField);
    // Nothing is laid out until both values are present.
    if (sourceValue == null || targetValue == null)
      return;
    IssueSource issueSource = (IssueSource) context.getSource();
    assert issueSource != null;
    Set innates = issueSource.getCoreContext().getPageState().getRelatedKeys(sourceValue, targetValue);
    // A null key set means every field is shown, as layoutAlternating and layoutFullWidth check.
    if (innates != null) {
      // A copy is made, so adding custom keys leaves the set returned by getRelatedKeys
      // untouched.
      innates = Collections15.linkedHashSet(innates);
      List customFields = (List) context.get(owner.fieldProvider);
      if (customFields != null)
        for (FilterOperator custom : (List<FilterOperator>)customFields) {
          if (custom.accepts(filter))
            innates.add(custom.getFieldKey());
        }
    }
    if (isChanged(innates)) {
      modified = true;
      selectedKeys = innates;
      mode = owner.showMode;
      CustomFieldsPanel.removeCustomRows(firstRow, panel, CustomFieldsPanel.regularFieldKey);
      CustomFieldsPanel.removeCustomRows(secondRow, panel, CustomFieldsPanel.longFieldKey);
      // Mode 2 leaves the custom rows removed and adds none back.
      if (mode != 2) {
        layoutRows();
        ComponentUtils.resetLayout(panel);
        Components.refresh(panel);
      }
      panel.revalidate();
      panel.repaint();
    }
  }

  private boolean isChanged(Set innates) {
    // The first refresh or a switch of show mode always counts as a change.
    if (!modified || mode != owner.showMode)
      return true;
    boolean innateDifferent = !Util.equals(innates, selectedKeys);
    // In mode 1 every field is shown anyway, so a different key set alone doesn't cause a
    // relayout.
    if (!innateDifferent || owner.showMode == 1)
      return false; // fields not modified - don't shuffle anything
    return true;
  }

  private void layoutRows() {
    int actRowIndex = firstRow;
    List sorted = Collections15.arrayList();
    List longFields = Collections15.arrayList();
    // Null keys or mode 1 take every pair; otherwise only pairs whose names are in selectedKeys,
    // before both lists are sorted by label.
    if (selectedKeys != null && mode != 1) {
      collectItems(sorted, firstItems);
      collectItems(longFields, secondItems);
    } else {
      sorted.addAll(firstItems.values());
      longFields.addAll(secondItems.values());
    }
    Collections.sort(sorted, LabelComparator.INSTANCE);
    Collections.sort(longFields, LabelComparator.INSTANCE);

    // do left, right components
    actRowIndex = layoutGroup(sorted, actRowIndex, false);
    actRowIndex = layoutGroup(sorted, actRowIndex, true);
    assert actRowIndex >= firstRow;

    // do long, 2-row components
    actRowIndex = secondRow + (actRowIndex - firstRow);
    for (ComponentPair pair : (List<ComponentPair>)longFields) {
      actRowIndex = layoutFullWidth(pair, actRowIndex);
    }
  }

  private void collectItems(List groups, Map fieldMap) {
    for (String name : (Set<String>)selectedKeys) {
      ComponentPair pair = (ComponentPair) fieldMap.get(name);
      if (pair == null) continue;
      groups.add(pair);
    }
  }

  private int layoutGroup(List pairs, int row, boolean isLeft) {
    // A one-element array lets layoutAlternating flip the column flag across calls; it starts
    // true, the left column.
    boolean[] leftRight = new boolean[] {true};
    for (ComponentPair pair : (List<ComponentPair>)pairs) {
      row = layoutAlternating(pair, isLeft, leftRight, row);
    }
    return row;
  }

  private int layoutAlternating(ComponentPair pair, boolean isLong, boolean[] leftRight, int row) {
    FormLayout formLayout = CustomFieldsPanel.getFormLayout(panel);
    if (formLayout == null) return row;
    JComponent right = (JComponent) pair.getSecond();
    FilterOperator operator = (FilterOperator) CustomFieldsPanel.regularFieldKey.get(right);
    assert operator != null;
    boolean visible = selectedKeys == null || mode == 1 || selectedKeys.contains(operator.getFieldKey());
    if (visible) {
      JLabel left = (JLabel) pair.getFirst();
      assert CustomFieldsPanel.regularFieldKey.get(left) == operator;
      boolean rightLong = right instanceof JScrollPane || (right instanceof JPanel && !(right instanceof CustomPanel));
      if (rightLong == isLong) {
        // A new row is opened only for a left-column pair. It adds a gap row, 18dlu when directly
        // after firstRow and otherwise 4dlu, then a default-height content row, and row ends on
        // the content row.
        if (leftRight[0]) {
          RowSpec rowSpec = row == firstRow ? new RowSpec("18dlu") : new RowSpec("4dlu");
          row++;
          formLayout.insertRow(row, rowSpec);
          row++;
          formLayout.insertRow(row, new RowSpec("d"));
        }
        // Left pairs use label column 1 and component column 3; right pairs use 5 and 7 after
        // gridX += 2.
        CellConstraints cc = new CellConstraints(leftRight[0] ? 1 : 5, row, CellConstraints.FILL, CellConstraints.CENTER);
        // Labels of long components are aligned to the top.
        if (rightLong)
          cc.vAlign = CellConstraints.TOP;
        panel.add(left, cc);
        cc.gridX += 2;
        cc.vAlign = CellConstraints.FILL;
        panel.add(right, cc);
        // Flip the flag so the next visible pair of this kind takes the other column.
        leftRight[0] = !leftRight[0];
      }
    }
    return row;
  }

  private int layoutFullWidth(ComponentPair pair, int row) {
    FormLayout formLayout = CustomFieldsPanel.getFormLayout(panel);
    if (formLayout == null) return row;
    JComponent right = (JComponent) pair.getSecond();
    FilterOperator operator = (FilterOperator) CustomFieldsPanel.longFieldKey.get(right);
    assert operator != null;
    boolean visible = selectedKeys == null || mode == 1 || selectedKeys.contains(operator.getFieldKey());
    if (!visible) {
      return row;
    }
    JLabel left = (JLabel) pair.getFirst();
    assert CustomFieldsPanel.longFieldKey.get(left) == operator;
    // Same gap-plus-content row insertion as layoutAlternating, keyed to secondRow instead of
    // firstRow.
    RowSpec rowSpec = row == secondRow ? new RowSpec("18dlu") : new RowSpec("4dlu");
    row++;
    formLayout.insertRow(row, rowSpec);
    row++;
    formLayout.insertRow(row, new RowSpec("d"));
    CellConstraints cc = new CellConstraints(1, row, CellConstraints.FILL, CellConstraints.CENTER);
    cc.vAlign = CellConstraints.TOP;
    panel.add(left, cc);
    cc.gridX += 2;
    cc.vAlign = CellConstraints.FILL;
    // The component spans five columns starting at column 3.
    cc.gridWidth = 5;
    panel.add(right, cc);
    return row;
  }
}
