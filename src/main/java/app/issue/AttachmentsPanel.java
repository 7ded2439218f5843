package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Lists the attachments of an issue by their shown names: an attachment by its file name, with its
 * details in its tooltip; a file chosen to attach by its path.
 */
public class AttachmentsPanel extends JPanel {
  private final DefaultListModel model = new DefaultListModel();
  final JList list = new JList(model);

  public AttachmentsPanel() {
    super(new BorderLayout());
    setOpaque(false);
    list.setVisibleRowCount(3);
    list.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        Attachment2 attachment = value instanceof Attachment2 ? (Attachment2) value : null;
        super.getListCellRendererComponent(list, attachment == null ? value : attachment.getFileName(), index, selected, focus);
        StringBuilder details = new StringBuilder("<html>");
        if (attachment != null)
          new AttachmentRenderer().render(details, attachment, new RenderState(DateFormat.getDateTimeInstance()));
        setToolTipText(attachment == null ? null : details.toString());
        return this;
      }
    });
    add(list, BorderLayout.CENTER);
  }

  public void setAttachments(List attachments) {
    model.clear();
    if (attachments != null)
      for (int i = 0; i < attachments.size(); i++)
        model.addElement(attachments.get(i));
  }
}
