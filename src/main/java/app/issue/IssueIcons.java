/*
 * Every icon is built once, when the class loads: each public constant calls mark with one of the
 * five colors and a sign character. mark paints a transparent 16x16 image and wraps it as an icon,
 * so the constants share no state after loading.
 */
package app.issue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the issue actions, views and columns: small drawn marks, one color per kind of
 * operation, with no image files behind them.
 */
public class IssueIcons {
  /**
   * The colors group the icons: REMOVE marks deletion and cancelling, WORKLOG marks work log
   * actions and DONE_ICON, and STATE marks watching, voting and navigation.
   */
  private static final Color COMMENT = new Color(0x3d7ebf);
  private static final Color WORKLOG = new Color(0x6a9f3a);
  private static final Color REMOVE = new Color(0xc0392b);
  private static final Color ISSUE = new Color(0x7f5aa3);
  private static final Color STATE = new Color(0xd08c1a);

  public static final Icon ADD_COMMENT = mark(COMMENT, '+');
  public static final Icon REPLY_COMMENT = mark(COMMENT, '<');
  public static final Icon EDIT = mark(COMMENT, '/');
  public static final Icon DELETE = mark(REMOVE, 'x');
  public static final Icon LOG_WORK = mark(WORKLOG, '+');
  public static final Icon EDIT_WORKLOG = mark(WORKLOG, '/');
  public static final Icon DELETE_WORKLOG = mark(REMOVE, '-');
  public static final Icon ASSIGN = mark(ISSUE, 'o');
  public static final Icon MOVE_ICON = mark(ISSUE, '>');
  public static final Icon NEW_SUBTASK = mark(ISSUE, '+');
  public static final Icon VIEW_PARENT_ICON = mark(ISSUE, '^');
  public static final Icon LINK = mark(ISSUE, '-');
  public static final Icon UNDER = mark(ISSUE, 'v');
  public static final Icon RESOLVE_DUPLICATE = mark(ISSUE, '=');
  public static final Icon SCREENSHOT = mark(ISSUE, 'o');
  public static final Icon ATTACH = mark(ISSUE, '^');
  public static final Icon CUSTOM_FIELDS = mark(ISSUE, '=');
  public static final Icon JIRA_LOGO = mark(ISSUE, ' ');
  public static final Icon WATCHING_ICON = mark(STATE, 'o');
  public static final Icon VOTED_ICON = mark(STATE, '+');
  public static final Icon NEXT = mark(STATE, '>');
  public static final Icon PREVIOUS_CONFLICT_ICON = mark(STATE, '<');
  public static final Icon DONE_ICON = mark(WORKLOG, '/');
  public static final Icon CANCEL_ICON = mark(REMOVE, 'x');

  /**
   * A 16x16 rounded square in the color with a white sign drawn in lines: '+', '-', 'x', '/',
   * '=', 'o', '<', '>', '^', 'v'; a space leaves it plain.
   */
  private static Icon mark(Color color, char sign) {
    // An ARGB image keeps the pixels outside the rounded square transparent, so the icon blends
    // with any background.
    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    // Antialiasing smooths the diagonal strokes of 'x', '/', '<', '>', '^', 'v' and the 'o'
    // circle.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(color);
    // Starting at 1 with width 14, the square ends at pixel 15, which leaves a one-pixel
    // transparent margin on each side.
    g.fillRoundRect(1, 1, 14, 14, 5, 5);
    g.setColor(Color.WHITE);
    // Strokes use coordinates from 4 to 12, so each sign centers on pixel 8. For example, '+' is
    // the horizontal line at y=8 plus the vertical line at x=8.
    switch (sign) {
    case '+': g.drawLine(4, 8, 12, 8); g.drawLine(8, 4, 8, 12); break;
    case '-': g.drawLine(4, 8, 12, 8); break;
    case 'x': g.drawLine(4, 4, 12, 12); g.drawLine(4, 12, 12, 4); break;
    case '/': g.drawLine(4, 12, 12, 4); break;
    case '=': g.drawLine(4, 6, 12, 6); g.drawLine(4, 10, 12, 10); break;
    case 'o': g.drawOval(4, 4, 8, 8); break;
    case '<': g.drawLine(10, 4, 5, 8); g.drawLine(5, 8, 10, 12); break;
    case '>': g.drawLine(6, 4, 11, 8); g.drawLine(11, 8, 6, 12); break;
    case '^': g.drawLine(4, 10, 8, 5); g.drawLine(8, 5, 12, 10); break;
    case 'v': g.drawLine(4, 6, 8, 11); g.drawLine(8, 11, 12, 6); break;
    // Any other character, such as the space of JIRA_LOGO, leaves the square without a sign.
    default: break;
    }
    g.dispose();
    return new ImageIcon(image);
  }
}
