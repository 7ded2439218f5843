package app.issue;

import javax.swing.Icon;

/**
 * The icons that actions set under ActionTextKey.ICON.
 */
public class IssueIconsKeys {
  public static final Icon EDIT = IssueIcons.EDIT;
}
