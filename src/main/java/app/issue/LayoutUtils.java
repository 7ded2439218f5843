package app.issue;

import javax.swing.JComponent;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Ties form components to the issue that a form shows.
 */
public class LayoutUtils {
  /**
   * Lays the section out again whenever the issue's values change, as rows may come or go.
   */
  public static final ViewListener<JComponent> SECTION_LISTENER = new ViewListener<JComponent>() {
    public void attach(Lifespan life, ObservableHandle handle, final JComponent section) {
      handle.addListener(life, new Refreshable() {
        public void refresh() {
          section.revalidate();
          section.repaint();
        }
      });
    }
  };

  /**
   * The component shows the issue's values while the lifespan lasts: view listeners inside it find
   * the issue through it.
   */
  public static void bind(Lifespan life, ObservableHandle handle, final JComponent component) {
    component.putClientProperty(ObservableHandle.class, handle);
    life.add(new Detach() {
      protected void doDetach() {
        component.putClientProperty(ObservableHandle.class, null);
      }
    });
  }
}
