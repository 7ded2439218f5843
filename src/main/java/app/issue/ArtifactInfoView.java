/*
 * Paints a one-row summary strip. The text is drawn at the left in a font 1.5 times the label
 * font, followed by the assignee and reporter names with their icons; the updated and created
 * dates are packed in from the right edge. Each draw step lays out its string with
 * SwingUtilities.layoutCompoundLabel and returns a new x: user steps move it rightwards, while
 * date steps shrink a right-hand limit. The setters only store values and do not repaint. Nothing
 * is painted, and the preferred size is zero, while the text is null or empty.
 */
package app.issue;

import com.jgoodies.forms.layout.Sizes;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class ArtifactInfoView extends JComponent {

  /**
   * These rectangles are static, so every instance and every draw call shares them; each draw
   * method resets all three before its layout call so stale bounds never leak between items.
   */
  private static Rectangle boundsRect = new Rectangle();
  private static Rectangle textRect = new Rectangle();
  private static Rectangle iconRect = new Rectangle();
  private String text;
  private FieldValue2 assignee;
  private FieldValue2 reporter;
  private Date created;
  private Date updated;
  private Font largeFont;

  public ArtifactInfoView() {
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    Font font = UIManager.getFont("Label.font");
    // When the look and feel gives no label font, debug runs fail the assertion, and otherwise the
    // logical "Dialog" font is used.
    if (font == null) {
      assert false;
      font = Font.decode("Dialog");
      assert font != null;
    }
    setFont(font);
    // For example, a 12 pt label font gives an 18 pt large font.
    float largeSize = font.getSize2D() * 1.5f;
    largeFont = font.deriveFont(largeSize);
    setForeground(UIManager.getColor("Label.foreground"));
    setOpaque(false);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isEmpty())
      return;
    int x = 0;
    GraphicsUtils.setupRendering(g);
    Dimension size = getSize();
    Font font = getFont();
    FontMetrics largeFM = g.getFontMetrics(largeFont);
    FontMetrics smallFM = g.getFontMetrics(font);
    g.setColor(getForeground());
    // The larger of the two ascents is used as a common baseline, so text in both fonts sits on
    // one line.
    int ascent = Math.max(largeFM.getAscent(), smallFM.getAscent());
    g.setFont(largeFont);
    x = drawText(g, x, ascent, largeFM, size);
    g.setFont(font);
    x = drawUser(g, assignee, x, ascent, smallFM, size);
    x = drawUser(g, reporter, x, ascent, smallFM, size);
    // Updated is placed first against the right edge, and its returned left limit dx becomes the
    // right limit for Created, so Created lands left of Updated. If Updated does not fit, dx stays
    // size.width.
    int dx = drawDate(g, updated, "Updated", x, size.width, ascent, smallFM, size);
    drawDate(g, created, "Created", x, dx, ascent, smallFM, size);
  }

  private int drawText(Graphics g, int x, int ascent, FontMetrics metrics, Dimension size) {
    if (text != null) {
      boundsRect.setBounds(0, 0, size.width, size.height);
      iconRect.setBounds(0, 0, 0, 0);
      textRect.setBounds(0, 0, 0, 0);
      String label = SwingUtilities.layoutCompoundLabel(this, metrics, text, null,
        SwingConstants.TOP, SwingConstants.LEFT,
        SwingConstants.TOP, SwingConstants.RIGHT,
        boundsRect, iconRect, textRect, 0);
      g.drawString(label, 0, ascent);
      // The text is laid out top-left inside the full width, so layoutCompoundLabel may clip it;
      // the next item starts 21 pixels past the laid-out text.
      x = textRect.x + textRect.width + 21;
    }
    return x;
  }

  private int drawDate(Graphics g, Date date, String title, int x, int maxX,
    int ascent, FontMetrics metrics, Dimension size)
  {
    if (date != null && maxX > x) {
      // Shifts the layout box down so the small font shares the large font's baseline; for
      // example, ascents of 18 and 12 give y = 6.
      int y = ascent - metrics.getAscent();
      boundsRect.setBounds(x, y, maxX - x, size.height - y);
      iconRect.setBounds(0, 0, 0, 0);
      textRect.setBounds(0, 0, 0, 0);
      String full = title + "  " + DateFormats.format(date);
      String text = SwingUtilities.layoutCompoundLabel(this, metrics, full, null,
        SwingConstants.TOP, SwingConstants.RIGHT,
        SwingConstants.CENTER, SwingConstants.RIGHT,
        boundsRect, iconRect, textRect, 2);
      // layoutCompoundLabel returns a shortened string when the text does not fit, so a date is
      // drawn only when it fits whole. On success the right limit moves to 21 pixels left of it;
      // otherwise maxX is returned unchanged.
      if (full.equals(text)) {
        g.drawString(text, textRect.x, ascent);
        maxX = textRect.x - 21;
      }
    }
    return maxX;
  }

  private int drawUser(Graphics g, FieldValue2 user, int x, int ascent, FontMetrics metrics, Dimension size) {
    if (user != null && x < size.width) {
      int y = ascent - metrics.getAscent();
      boundsRect.setBounds(x, y, size.width - x, size.height - y);
      iconRect.setBounds(0, 0, 0, 0);
      textRect.setBounds(0, 0, 0, 0);
      Icon icon = user.getIcon();
      String text = SwingUtilities.layoutCompoundLabel(this, metrics, user.getName(), icon,
        SwingConstants.TOP, SwingConstants.LEFT,
        SwingConstants.CENTER, SwingConstants.RIGHT,
        boundsRect, iconRect, textRect, 2);
      if (icon != null)
        icon.paintIcon(this, g, iconRect.x, Math.max(0, ascent - icon.getIconHeight() + 2));
      g.drawString(text, textRect.x, ascent);
      // The next user starts 11 pixels after this name.
      x = textRect.x + textRect.width + 11;
    }
    return x;
  }

  @Override
  public Dimension getPreferredSize() {
    if (isEmpty())
      return new Dimension(0, 0);
    FontMetrics largeFM = getFontMetrics(largeFont);
    int fontHeight = largeFM.getAscent() + largeFM.getDescent();
    // Height is the large font's line height plus 18 vertical dialog units, and the width is fixed
    // at 40.
    int minHeight = Sizes.dialogUnitYAsPixel(18, this);
    return new Dimension(40, fontHeight + minHeight);
  }

  private boolean isEmpty() {
    return text == null || text.length() == 0;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setAssignee(FieldValue2 assignee) {
    this.assignee = assignee;
  }

  public void setReporter(FieldValue2 reporter) {
    this.reporter = reporter;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public void setUpdated(Date updated) {
    this.updated = updated;
  }
}
