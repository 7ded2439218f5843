package app.issue;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list of files, each shown as the text that the file value setter makes of it.
 */
public class AttachmentList extends JList {
  public void setRenderer(final FileValueSetter setter) {
    setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        TextValue text = TextValue.create("");
        setter.setFileValue(null, text, (File) value);
        return super.getListCellRendererComponent(list, text.getText(), index, selected, focused);
      }
    });
  }
}
