package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * In the window's edit context, what a user types into the fields panel of the shown issue,
 * the files attached there and the screenshot that the action attaches are saved into the issue's
 * local version and uploaded; a discarded edit is gone.
 */
public class PanelEditTest {
  private static String server;
  private static Main main;
  private static WindowDriver window;

  /**
   * The program with a connection as john to a stand-in server of this test, synced, in the window.
   */
  private static synchronized WindowDriver window() throws Exception {
    // one program and window for the class: a second start in one JVM replaces the services the
    // first one registered
    if (window != null)
      return window;
    server = RunningProgram.newServer(seed -> seed);
    main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "edits", "john", server));
    return window = WindowDriver.open(main);
  }

  /**
   * The issue's feed on the server once it holds the text (within 10 seconds).
   */
  private static String feed(String key, String text) throws Exception {
    String feed = "";
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !feed.contains(text); Thread.sleep(200))
      try (InputStream in = new URL(server + "/browse/" + key + "?decorator=none&view=rss&os_username=john&os_password=john").openStream()) {
        feed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    return feed;
  }

  @Test
  public void typedFieldsAttachedFilesAndAScreenshotAreSavedAndUploaded() throws Exception {
    WindowDriver window = window();
    window.select("TST-1");
    window.type("Summary:", "Crash when saving twice");
    window.type("Notes:", "Seen three times");
    window.type("Due Date:", "12/24/26");
    window.type("Labels:", "crash ui");
    File notes = new File(RunningProgram.newFolder(), "notes.txt");
    Files.write(notes.toPath(), "saved twice".getBytes(StandardCharsets.UTF_8));
    WindowDriver.press(window.window.frame, "Attach File\u2026");
    JDialog open = WindowDriver.dialog("Open");
    JFileChooser chooser = WindowDriver.onEdt(() -> WindowDriver.find(open, JFileChooser.class, c -> true));
    WindowDriver.onEdt(() -> {
      chooser.setSelectedFiles(new File[] {notes});
      chooser.approveSelection();
      return null;
    });
    window.menu("Actions", "Attach Screenshot\u2026");
    window.menu("Edit", "Save");
    // selected again, the issue shows what was saved
    window.select("TST-2");
    window.select("TST-1");
    assertEquals("Crash when saving twice", window.field("Summary:").getText());
    assertEquals("Seen three times", window.field("Notes:").getText());
    assertEquals("crash ui", window.field("Labels:").getText());

    window.menu("Connection", "Upload selected");
    // the fields and the attachments go in requests of their own
    feed("TST-1", "<label>ui</label>");
    String feed = feed("TST-1", "screenshot");
    assertTrue(feed, feed.contains("<summary>Crash when saving twice</summary>"));
    assertTrue(feed, feed.contains("<due>Thu, 24 Dec 2026"));
    assertTrue(feed, feed.contains("Seen three times"));
    assertTrue(feed, feed.contains("<labels><label>crash</label><label>ui</label></labels>"));
    assertTrue(feed, feed.contains("name=\"notes.txt\""));
    assertTrue(feed, feed.contains("name=\"screenshot"));
  }

  @Test
  public void discardedEditIsGone() throws Exception {
    WindowDriver window = window();
    window.select("TST-2");
    String summary = window.field("Summary:").getText();
    window.type("Summary:", "Not to keep");
    window.menu("Edit", "Discard");
    assertEquals(summary, window.field("Summary:").getText());
    window.select("TST-1");
    window.select("TST-2");
    assertEquals(summary, window.field("Summary:").getText());
  }
}
