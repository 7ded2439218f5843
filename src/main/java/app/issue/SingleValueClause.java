package app.issue;

import java.util.List;

import javax.swing.JTextField;

/**
 * A form row that edits one value of an item through its operator: the value it starts from and
 * the key of the field it stands for.
 */
class SingleValueClause implements QueryClause {
  private final FilterOperator operator;
  private final ColumnValue value;
  private final Artifact key;

  SingleValueClause(FilterOperator operator, ColumnValue value, Artifact key) {
    this.operator = operator;
    this.value = value;
    this.key = key;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  public ColumnValue getValue() {
    return value;
  }

  public Artifact getKey() {
    return key;
  }

  /**
   * The fixed row as the form shows it: the field's name and its value.
   */
  public String toString() {
    return operator.getName() + ": " + value;
  }

  /**
   * A single-value row has no list to follow; subclasses that show one override this.
   */
  public void onValuesChanged(List values) {
  }

  /**
   * Clears the text field and stores no value for the operator on the edited item.
   */
  public void applyEmptyValue(IntParams ctx, JTextField field) {
    field.setText("");
    ObservableHandle handle = ctx.getHandle();
    SessionContext context = new SessionContext();
    operator.load(context, handle);
    operator.setValue(context, null);
    operator.save(handle, context);
  }
}
