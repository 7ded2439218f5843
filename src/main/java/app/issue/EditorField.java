package app.issue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * A text field for a value written in a format, such as a date; its value is the parsed text, and
 * an empty text is no value.
 */
public class EditorField extends JFormattedTextField implements ReadableProperty {
  public EditorField(Format format) {
    super(format);
  }

  public void commitEdit() throws ParseException {
    if (getText().trim().isEmpty())
      setValue(null);
    else
      super.commitEdit();
  }

  /**
   * Tells the listener of each change of the value until the lifespan ends.
   */
  public void addListener(Lifespan life, final ChangeListener listener) {
    final PropertyChangeListener l = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        listener.stateChanged(new ChangeEvent(EditorField.this));
      }
    };
    addPropertyChangeListener("value", l);
    life.add(new Detach() {
      protected void doDetach() {
        removePropertyChangeListener("value", l);
      }
    });
  }
}
