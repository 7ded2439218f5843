package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A state whose items are the converted items of another state, kept up to date while the
 * lifespan lasts.
 */
class StateMapper {
  public static ModelState map(Lifespan life, final ModelState source, final FieldSetSource converter) {
    final ModelState result = new ModelState();
    Refreshable update = new Refreshable() {
      public void refresh() {
        result.setItems(converter.collectList(source.getItems()));
      }
    };
    update.refresh();
    source.addListener(life, update);
    return result;
  }
}
