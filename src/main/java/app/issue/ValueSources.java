package app.issue;

import java.util.Arrays;
import java.util.List;

/**
 * Item lists for models and selections.
 */
public class ValueSources {
  private ValueSources() {
  }

  /**
   * The items of the list as they are now.
   */
  public static ModelState fromList(List items) {
    ModelState state = new ModelState();
    state.setItems(items);
    return state;
  }

  public static ModelState constant(Object[] items) {
    return fromList(Arrays.asList(items));
  }
}
