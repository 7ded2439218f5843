/*
 * An immutable marker carrying a user field, a search direction and a date, all set once by the
 * constructor and exposed through getters.
 */
package app.issue;

import java.util.Date;

public class ReloadContext extends BaseMarker {
  private final IssueField user;
  private final SearchDirection project;
  private final Date date;

  public ReloadContext(IssueField user, SearchDirection project, Date date) {
    this.user = user;
    this.project = project;
    this.date = date;
  }

  public Date getDate() {
    return date;
  }

  public IssueField getUser() {
    return user;
  }

  public SearchDirection getProject() {
    return project;
  }
}
