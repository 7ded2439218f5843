package app.issue;

import java.util.Iterator;

import org.almworks.util.Util;

/**
 * The users of a connection as the local store knows them, found by login or by name.
 */
class UserIndex {
  private final IssueValues2 users;
  private final IssueSource source;

  public UserIndex(IssueValues2 users, IssueSource source) {
    this.users = users;
    this.source = source;
  }

  /**
   * The user whose login or name is the given one, or null.
   */
  public FieldValue2 findUser(String name) {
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
    ColumnValue value = users == null ? null : users.getValue(user);
    return value != null ? value.getName() : String.valueOf(user.getId());
  }
}
