package app.issue;

/**
 * Checks an uploaded user field: user names match ignoring case, and "-1" (automatic assignee)
 * matches whatever user the server chose.
 */
class UserValueRule extends EquivalentValueRule {
  public UserValueRule(IssueField field, RegisteredKey key) {
    super(field, key);
  }

  @Override
  protected boolean isEquivalent(String serverValue, String issueValue) {
    return "-1".equals(serverValue) || "-1".equals(issueValue) || serverValue.equalsIgnoreCase(issueValue);
  }
}
