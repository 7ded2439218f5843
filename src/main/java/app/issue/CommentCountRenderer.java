/*
 * Shows a list's size as a comment count and uses the singular only for exactly one, e.g. 0 gives
 * '0 comments' and 1 gives '1 comment'.
 */
package app.issue;

import java.util.List;

class CommentCountRenderer implements ListRenderer {
  final CommentAttributes owner;

  CommentCountRenderer(CommentAttributes owner) {
    this.owner = owner;
  }

  @Override
  public void render(Ruler ruler, TextOutput uiOutput, List list) {
    int count = list.size();
    uiOutput.setText(count + " " + (count == 1 ? "comment" : "comments"));
  }
}
