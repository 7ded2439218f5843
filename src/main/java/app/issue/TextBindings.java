package app.issue;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.almworks.util.detach.Lifespan;

/**
 * Binds text components of a form to a field of the shown issue: the component shows the field's
 * value and each edit is stored back; an empty text is no value.
 */
class TextBindings {
  public static void bindText(JTextComponent component, FilterOperator operator, boolean readonly) {
    component.setEditable(!readonly);
    bind(component, operator, Lifespan.FOREVER);
  }

  /**
   * Edits are stored only until the lifespan ends.
   */
  public static void bindStyledText(JTextPane pane, FilterOperator operator, Lifespan lifespan) {
    bind(pane, operator, lifespan);
  }

  /**
   * Stores the value of the field in the handle, through a session as the field's save does.
   */
  static void store(ObservableHandle handle, FilterOperator operator, Object value) {
    SessionContext session = new SessionContext();
    operator.setValue(session, value);
    operator.save(handle, session);
  }

  private static void bind(final JTextComponent component, final FilterOperator operator, final Lifespan lifespan) {
    ViewListener.DEFAULT.attach(component, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        final Refreshable show = new Refreshable() {
          public void refresh() {
            Object value = operator.getValue(handle);
            String text = value == null ? "" : String.valueOf(value);
            if (!text.equals(component.getText()))
              component.setText(text);
          }
        };
        handle.addListener(life, show);
        show.refresh();
        ComponentUtils.listenText(life, component, new Refreshable() {
          public void refresh() {
            if (lifespan.isEnded())
              return;
            String text = component.getText();
            Object value = operator.getValue(handle);
            if (!text.equals(value == null ? "" : String.valueOf(value)))
              store(handle, operator, text.length() == 0 ? null : text);
          }
        });
      }
    });
  }
}
