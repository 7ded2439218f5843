package app.issue;

import javax.swing.Icon;

/**
 * Something shown with an icon, such as an issue type or a priority; the icon may be null.
 */
public interface IconHandle {
  Icon getIcon();
}
