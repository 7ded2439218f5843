package app.issue;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label whose tooltip opens right over its text, as for a label cut short whose tooltip shows
 * it whole.
 */
public class TooltipLabel extends JLabel {
  public TooltipLabel(String text) {
    super(text);
  }

  public Point getToolTipLocation(MouseEvent event) {
    return new Point(0, 0);
  }
}
