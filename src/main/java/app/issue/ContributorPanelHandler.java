/*
 * Fills a content panel with one view for each issue-capable connection. fillBody clears the
 * panel, asks each IssueSource in the collection to create a view over names, and adds every
 * non-null view.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;

class ContributorPanelHandler extends ContentHandler {
  final Collection collection;
  final String[] names;
  final SplitFilterFactory owner;

  ContributorPanelHandler(final SplitFilterFactory owner, final String name, final String description, final Collection connections, final String[] keys) {
    super(name, description);
    this.owner = owner;
    this.collection = connections;
    this.names = keys;
  }


  @Override
  protected void fillBody(ContentPanel panel) {
    clearContent(panel);
    for (Iterator j = collection.iterator(); j.hasNext();) {
      Connection connection = (Connection) j.next();
      // Connections that are not IssueSource add nothing to the panel.
      if (!(connection instanceof IssueSource)) continue;
      Loader value =
        ((IssueSource) connection).createView(names);
      if (value != null)
        addContent(panel, value, 2000);
    }
  }
}
