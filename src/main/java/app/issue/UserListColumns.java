package app.issue;

/**
 * The columns of a user list field such as the watchers or the voters: how many users it has,
 * the users, and whether the user of the connection is among them.
 */
public class UserListColumns {
  public final FieldColumnSource count;
  public final FieldBinding users;
  public final FieldBinding byMe;

  public UserListColumns(UserListField field, Artifact owner) {
    count = new FieldColumnSource(field.countField, owner);
    users = field.listField;
    byMe = field.meField;
  }

  /**
   * The column of the users, taken from the given values of the field.
   */
  public ColumnBuilder createColumn(IssueValues2 values) {
    ColumnBuilder column = ColumnBuilder.create().setId(String.valueOf(users.getKey2().getId()))
      .setName(values.getDisplayName());
    column.setListValue(users.getKey2(), users.getKey2()).setSource(values);
    return column;
  }

  /**
   * The column that shows the hint's icon where the user is among the users.
   */
  public ColumnBuilder createColumn(Hint hint) {
    return ColumnBuilder.create().setId(String.valueOf(byMe.getKey2().getId())).setName(hint.tooltip)
      .setValue(byMe.getKey2(), null).setRenderer(hint).setTooltip(hint.tooltip);
  }
}
