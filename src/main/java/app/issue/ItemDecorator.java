package app.issue;

import java.awt.Color;

/**
 * Decorates a comment revision shown in a list: the colour of its text and the status text shown
 * beside it; null for either leaves the default.
 */
public interface ItemDecorator {
  Color getForeground(Revision revision);

  String getText(Revision revision);
}
