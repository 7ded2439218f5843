/*
 * Both uploads go through the program that is started once for the class, with a client logged in
 * as john. Two routes are used: the running window, and a change built directly and passed to the
 * client's processIssue. The upload helper returns the map that the client hands to its consumer,
 * which tells which files went up. The listed helper polls the window's attachment panel on the
 * event thread. The serverNames helper reads the names the server reports through the same client,
 * so window and server lists can be compared.
 */
package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Attachments: a file and a screenshot attached to an issue in the window are uploaded with
 * it and listed, an attachment is downloaded; the client's rules for files to upload.
 */
public class AttachmentUploadTest {
  /**
   * Set in start and shared by every test, so the tests act on the same server issues.
   */
  private static JiraClient client;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    client = RunningProgram.client("john");
  }

  /**
   * Returns the map given to the consumer while the issue is processed, or null if the consumer
   * was never called; its keys are the files that went up, as the last test checks.
   */
  private static Map upload(String key, File... files) {
    ChangeTracker tracker = RunningProgram.change(key);
    // A one-element array lets the anonymous consumer store a result that this method can return.
    final Map[] uploaded = {null};
    tracker.getChangeSet().addUploads(Arrays.asList(files), null, new MapConsumer() {
      public void accept(Map map) {
        uploaded[0] = map;
      }
    });
    client.processIssue(tracker, null, client.getState(), null);
    return uploaded[0];
  }

  /**
   * Written as UTF-8 bytes in a fresh folder, so two tests may use the same name.
   */
  private static File file(String name, String text) throws Exception {
    File file = new File(RunningProgram.newFolder(), name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  /**
   * The names that the window's attachment row lists, "(new)" after those not uploaded, once the
   * test accepts them (within 20 seconds); the row is found anew, as the window makes it anew for
   * each edit.
   */
  private static List listed(WindowDriver window, Predicate<List> accepted) throws Exception {
    // Exits only through the return, with the last names read whether they were accepted or time
    // ran out, so a caller's assertion shows what the window listed.
    for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(100)) {
      List names = WindowDriver.onEdt(() -> {
        List shown = new ArrayList();
        AttachmentsPanel panel = WindowDriver.find(window.window.frame, AttachmentsPanel.class, p -> true);
        // When no attachment panel is found, the list comes back empty.
        for (int i = 0; panel != null && i < panel.list.getModel().getSize(); i++) {
          Attachment2 attachment = (Attachment2) panel.list.getModel().getElementAt(i);
          // An attachment with no stored id has not reached the server yet.
          shown.add(attachment.getFileName() + (attachment.getStoredId() == null ? " (new)" : ""));
        }
        return shown;
      });
      if (accepted.test(names) || System.currentTimeMillis() > end)
        return names;
    }
  }

  private static List serverNames() {
    List names = new ArrayList();
    for (Object o : client.getAttachments(10000, client.getState()))
      names.add(((AttachmentFields) o).get(AttachmentFields.FILE_NAME));
    return names;
  }

  @Test
  public void attachedFileAndScreenshotAreUploadedAndListedAndAnAttachmentIsDownloaded() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "attach", "john"));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-1");
    List before = serverNames();
    // Window and server lists must match in order here, which lets trace.txt be found below by its
    // index in the server list.
    assertEquals(before, listed(window, before::equals));

    // the stored trace.txt is selected and downloaded into the program's download folder
    WindowDriver.onEdt(() -> {
      AttachmentsPanel panel = WindowDriver.find(window.window.frame, AttachmentsPanel.class, p -> true);
      panel.list.setSelectedIndex(before.indexOf("trace.txt"));
      WindowDriver.find(panel, JButton.class, b -> "Download".equals(b.getText())).doClick();
      return null;
    });
    JDialog told = WindowDriver.dialog("Download");
    String message = (String) WindowDriver.find(told, JOptionPane.class, p -> true).getMessage();
    WindowDriver.press(told, "OK");
    // The phrase " is saved as " is 13 characters long, so the path starts right after it in the
    // dialog's message.
    File saved = new File(message.substring(message.indexOf(" is saved as ") + 13));
    assertEquals("Exception in thread \"main\" at Saver.save", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

    // a file and one that doesn't exist are chosen in the row's file chooser and saved, a
    // screenshot is attached; the file that doesn't exist is left out
    WindowDriver.press(window.window.frame, "Attach File\u2026");
    JFileChooser chooser = WindowDriver.find(WindowDriver.dialog("Open"), JFileChooser.class, c -> true);
    File gone = new File(RunningProgram.newFolder(), "gone.log");
    File notes = file("notes.txt", "first this, then that");
    WindowDriver.onEdt(() -> {
      chooser.setSelectedFiles(new File[] {notes, gone});
      chooser.approveSelection();
      return null;
    });
    window.menu("Edit", "Save");
    window.menu("Actions", "Attach Screenshot\u2026");
    // Waits for two more rows, notes.txt and the screenshot; gone.log, which does not exist, gives
    // no row.
    List attached = listed(window, names -> names.size() == before.size() + 2);
    assertEquals(before, attached.subList(0, before.size()));
    assertEquals("notes.txt (new)", attached.get(before.size()));
    assertTrue((String) attached.get(before.size() + 1), ((String) attached.get(before.size() + 1)).matches("screenshot.*\\.png \\(new\\)"));

    window.menu("Connection", "Upload selected");
    // Waits up to 20 seconds for the upload state to reach SUCCESS.
    for (long end = System.currentTimeMillis() + 20000; source.issueResults.getStateHolder().getValue() != UploadState.SUCCESS
      && System.currentTimeMillis() < end;)
      Thread.sleep(200);
    assertEquals(UploadState.SUCCESS, source.issueResults.getStateHolder().getValue());
    List uploaded = serverNames();
    // With the "(new)" marks removed, the server's names must equal the window's in the same
    // order.
    assertEquals(String.valueOf(attached).replace(" (new)", ""), String.valueOf(uploaded));
    // After the upload, every row carries a stored id, so no "(new)" mark is left.
    assertEquals(uploaded, listed(window, uploaded::equals));
  }

  @Test
  public void fileNamedLikeAnExistingAttachmentIsNotUploadedAgain() throws Exception {
    // TRACE.txt differs from the stored trace.txt only in letter case; the empty map and the
    // unchanged count show it was not sent.
    int before = client.getAttachments(10000, client.getState()).size();
    assertEquals(Collections.emptyMap(), upload("TST-1", file("TRACE.txt", "again")));
    assertEquals(before, client.getAttachments(10000, client.getState()).size());
  }

  @Test
  public void unreadableFileIsSkippedAndTheOthersGo() throws Exception {
    // Never created, so the upload cannot read it.
    File gone = new File(RunningProgram.newFolder(), "gone.log");
    File plan = file("plan.txt", "first this, then that");
    Map uploaded = upload("TST-3", gone, plan);
    assertEquals(Collections.singleton(plan), uploaded.keySet());
    // With only the unreadable file given, the consumer still receives a map, and it is empty.
    assertEquals(Collections.emptyMap(), upload("TST-3", gone));
  }
}
