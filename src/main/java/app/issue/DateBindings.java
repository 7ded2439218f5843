/*
 * Keeps a form's DateField and the shown issue's date in step both ways while the view is
 * attached: changes of the issue refresh the field, and edits in the field are stored back to the
 * issue.
 */
package app.issue;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Binds a date field of a form to a date field of the shown issue; an empty text is no date.
 */
class DateBindings {
  public static void bind(final DateField field, final DateOperator operator) {
    ViewListener.DEFAULT.attach(field, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        Refreshable show = new Refreshable() {
          public void refresh() {
            Date date = operator.getValue(handle);
            // Each direction writes only when the values differ, so the write it causes does not
            // bounce back through the other listener.
            if (!Util.equals(date, field.getEditor().getValue()))
              field.setDate(date);
          }
        };
        // Fills the field once before listening starts.
        show.refresh();
        handle.addListener(life, show);
        field.getEditor().addListener(life, new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            Object date = field.getEditor().getValue();
            if (!Util.equals(date, operator.getValue(handle)))
              TextBindings.store(handle, operator, date);
          }
        });
      }
    });
  }
}
