/*
 * Formats a revision's status text from its owner and its local change markers, and leaves the
 * foreground color null.
 */
package app.issue;

import java.awt.Color;

/**
 * Describes the visibility and local state of a revision.
 */
final class CommentStatusFormatter implements ItemDecorator {
  @Override
  public Color getForeground(Revision worklog) {
    return null;
  }

  @Override
  public String getText(Revision worklog) {
    StringBuilder result = null;
    String owner = worklog.getOwnerName();
    // Parts are joined by one space. An owner "team" with an edited revision gives "visible to
    // team <edited>".
    if (owner != null && owner.length() > 0) {
      result = new StringBuilder().append("visible to ").append(owner);
    }
    // A linked revision reports either deletion on the server or a conflict, and that takes
    // precedence over the edited marker.
    if (worklog.hasLinks()) {
      if (result == null) result = new StringBuilder();
      else result.append(" ");
      result.append(worklog.getNext() == null ? "<deleted on server>" : "<conflict>");
    } else if (worklog.hasBaseAndLatest()) {
      if (result == null) result = new StringBuilder();
      else result.append(" ");
      result.append("<edited>");
    }
    // With no owner and no marker, result is still null when passed to asString.
    return StringUtils2.asString(result);
  }
}
