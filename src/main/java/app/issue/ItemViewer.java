package app.issue;

import java.util.List;

/**
 * Shows a list of items, such as the link directions that a lister collected.
 */
interface ItemViewer {
  void show(List items);
}
