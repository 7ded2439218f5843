package app.issue;

import org.almworks.util.TypedKey;

/**
 * The main window's place for views: actions find it under ROLE and show an issue's view there.
 */
public interface ControlCenter {
  TypedKey ROLE = TypedKey.create("controlCenter", ControlCenter.class);

  /**
   * Shows the view under the descriptor; activate brings it to the front.
   */
  void show(Loader view, ResourceDescriptor descriptor, boolean activate);
}
