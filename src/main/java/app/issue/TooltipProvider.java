package app.issue;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * The tooltip of an issue's cell at a point inside the cell's bounds; null for none.
 */
public interface TooltipProvider {
  String getToolTipText(CellContext cell, Issue issue, Point point, Rectangle rectangle);
}
