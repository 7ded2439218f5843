package app.issue;

import java.util.Iterator;

import org.almworks.util.Util;

/**
 * The users of the connections as the local store knows them, found in one connection by login or by name.
 */
class UserIndex {
  private final IssueFieldContext context;

  public UserIndex(IssueFieldContext context) {
    this.context = context;
  }

  /**
   * The user of the connection whose login or name is the given one, or null.
   */
  public FieldValue2 findUser(String name, IssueSource source) {
    IssueValues2 users = context.getAssigneeValues();
    if (users == null)
      return null;
    for (Iterator ii = users.selectAll(source).iterator(); ii.hasNext();) {
      FieldValue2 user = (FieldValue2) ii.next();
      if (Util.equals(name, user.getId()) || Util.equals(name, user.getName()))
        return user;
    }
    return null;
  }

  /**
   * The name of the user item; its id when the store has no user value for it.
   */
  public String getName(Artifact user) {
    IssueValues2 users = context.getAssigneeValues();
    ColumnValue value = users == null ? null : users.getValue(user);
    return value != null ? value.getName() : String.valueOf(user.getId());
  }
}
