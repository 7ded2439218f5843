package app.issue;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Lists the attachments of an issue by their shown names.
 */
public class AttachmentsPanel extends JPanel {
  private final DefaultListModel model = new DefaultListModel();

  public AttachmentsPanel() {
    super(new BorderLayout());
    setOpaque(false);
    JList list = new JList(model);
    list.setVisibleRowCount(3);
    add(list, BorderLayout.CENTER);
  }

  public void setAttachments(List attachments) {
    model.clear();
    if (attachments != null)
      for (int i = 0; i < attachments.size(); i++)
        model.addElement(attachments.get(i));
  }
}
