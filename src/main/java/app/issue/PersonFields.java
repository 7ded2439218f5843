package app.issue;

/**
 * Where person fields take their values from: the users for user pickers, the groups for group
 * pickers.
 */
class PersonFields {
  final UserGroupField userField;
  final UserGroupField groupField;

  PersonFields(UserGroupField userField, UserGroupField groupField) {
    this.userField = userField;
    this.groupField = groupField;
  }
}
