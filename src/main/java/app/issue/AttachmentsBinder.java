package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Binds the attachments panel of a form to the attachments field of the shown issue: the panel
 * lists the files, adds chosen ones and downloads a stored one. The chooser starts in the folder
 * last used, kept in the settings. A filter has no attachments, so the panel and its label are
 * hidden.
 */
class AttachmentsBinder {
  private static final String LAST_FOLDER = "lastFolder";

  public static void bind(final AttachmentsPanel panel, final LinkSource settings, boolean filterMode,
    final FilterOperator attachments, JLabel label)
  {
    if (filterMode) {
      panel.setVisible(false);
      label.setVisible(false);
      return;
    }
    final ObservableHandle[] shown = {null};
    JButton attach = new JButton("Attach File\u2026");
    attach.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ObservableHandle handle = shown[0];
        if (handle == null)
          return;
        JFileChooser chooser = new JFileChooser(settings.getString(LAST_FOLDER, null));
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION)
          return;
        File[] files = chooser.getSelectedFiles();
        if (files.length > 0)
          settings.setString(LAST_FOLDER, files[0].getParent());
        List value = (List) attachments.getValue(handle);
        List added = value == null ? Collections15.arrayList() : Collections15.arrayList(value);
        for (int i = 0; i < files.length; i++)
          added.add(files[i]);
        TextBindings.store(handle, attachments, added);
      }
    });
    // The selected stored attachment is downloaded through its issue's connection.
    JButton download = new JButton("Download");
    download.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object selected = panel.list.getSelectedValue();
        if (shown[0] != null && selected instanceof Attachment2 && ((Attachment2) selected).getStoredId() != null)
          download(panel, (Attachment2) selected, (IssueSource) ((ConnectionHolder) shown[0].getValue(ConnectionHolder.KEY)).getConnection());
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttons.add(attach);
    buttons.add(download);
    panel.add(buttons, BorderLayout.SOUTH);
    ViewListener.DEFAULT.attach(panel, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        Refreshable show = new Refreshable() {
          public void refresh() {
            panel.setAttachments((List) attachments.getValue(handle));
          }
        };
        show.refresh();
        handle.addListener(life, show);
        shown[0] = handle;
      }
    });
  }

  /**
   * Downloads the attachment into the program's download folder away from the event thread, then
   * tells the user where it is kept, or why it could not be had.
   */
  private static void download(final Component parent, final Attachment2 attachment, final IssueSource source) {
    BackgroundExecutor.SHARED.execute(new Runnable() {
      public void run() {
        String text;
        try {
          AttachmentStore store = (AttachmentStore) ServiceLocator.get(AttachmentStore.class);
          text = attachment.getFileName() + " is saved as "
            + store.download(attachment.getStoredId(), source.getConnection().getClient(DownloadType.ATTACHMENT_DOWNLOAD));
        } catch (IOException | AuthException e) {
          text = "Cannot download " + attachment.getFileName() + ": " + e.getMessage();
        }
        final String message = text;
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent, message, "Download", JOptionPane.INFORMATION_MESSAGE));
      }
    });
  }
}
