package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A state that holds the items of another state that a filter accepts, kept up to date while the
 * lifespan lasts.
 */
class StateFilter {
  public static ModelState filter(Lifespan life, final ModelState source, final AbstractFilter filter) {
    final ModelState result = new ModelState();
    Refreshable update = new Refreshable() {
      public void refresh() {
        result.setItems(filter.filter(source.getItems()));
      }
    };
    update.refresh();
    source.addListener(life, update);
    return result;
  }
}
