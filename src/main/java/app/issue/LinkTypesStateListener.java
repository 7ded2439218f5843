package app.issue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.almworks.util.Collections15;

/**
 * Puts the directions of the loaded link types into the registry's state model.
 */
class LinkTypesStateListener implements Consumer<Object> {
  final LinkTypeRegistry registry;
  final ValueModel model;

  LinkTypesStateListener(LinkTypeRegistry registry, ValueModel model) {
    this.registry = registry;
    this.model = model;
  }

  public void accept(Object value) {
    List directions = Collections15.arrayList();
    for (Iterator ii = ((List) value).iterator(); ii.hasNext();) {
      ArtifactLink link = (ArtifactLink) ii.next();
      // As in DualTaskLister: the sub-task type (-100) offers only its secondary direction, any
      // other type both directions or none.
      if (link.getNumber() == -100)
        directions.add(link.getSecondaryLink());
      else if (link.getPrimaryLink() != null && link.getSecondaryLink() != null)
        directions.addAll(Arrays.asList(link.getPrimaryLink(), link.getSecondaryLink()));
    }
    ModelState state = new ModelState();
    state.setItems(directions);
    model.setValue(state);
  }
}
