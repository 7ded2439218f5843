package app.issue;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

/**
 * Edits a date as text in the given format and time zone; an empty text is no date.
 */
public class DatePicker extends JPanel {
  private final EditorField editor;

  public DatePicker(DateFormat format, TimeZone timeZone) {
    super(new BorderLayout());
    setOpaque(false);
    DateFormat zoned = (DateFormat) format.clone();
    zoned.setTimeZone(timeZone);
    editor = new EditorField(zoned);
    editor.setColumns(12);
    add(editor, BorderLayout.CENTER);
  }

  public void setDate(Date date) {
    editor.setValue(date);
  }

  public EditorField getEditor() {
    return editor;
  }
}
