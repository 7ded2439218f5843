/*
 * Stores a loaded list into the owner's items after sorting it in place by ConnectionOwner.ORDER;
 * a null result gives the empty list.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

class SortedListLoader extends ListCallback {
  final ConnectionOwner owner;

  SortedListLoader(ConnectionOwner owner) {
    this.owner = owner;
  }

  public void onLoaded(LoaderResult result) {
    List r = (List) result.getResult();
    if (r == null) {
      owner.items = ValueLists.EMPTY;
    } else {
      Collections.sort(r, ConnectionOwner.ORDER);
      owner.items = ListWrapper.wrap(r);
    }
  }
}
