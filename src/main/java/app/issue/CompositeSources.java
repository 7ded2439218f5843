package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Item lists joined from others.
 */
public class CompositeSources {
  private CompositeSources() {
  }

  /**
   * The items of the sources one after the other, joined again whenever one of them changes until
   * the lifespan ends.
   */
  public static ModelState concat(Lifespan life, final ModelState[] sources) {
    final ModelState result = new ModelState();
    Refreshable join = new Refreshable() {
      public void refresh() {
        List items = Collections15.arrayList();
        for (int i = 0; i < sources.length; i++)
          items.addAll(sources[i].getItems());
        result.setItems(items);
      }
    };
    join.refresh();
    for (int i = 0; i < sources.length; i++)
      sources[i].addListener(life, join);
    return result;
  }
}
