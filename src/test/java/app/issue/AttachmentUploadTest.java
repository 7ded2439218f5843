package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 14, attachments: the files attached to an issue are uploaded with it, listed and downloaded.
 */
public class AttachmentUploadTest {
  private static JiraClient client;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    client = RunningProgram.client("john");
  }

  private static Map upload(String key, File... files) {
    ChangeTracker tracker = RunningProgram.change(key);
    final Map[] uploaded = {null};
    tracker.getChangeSet().addUploads(Arrays.asList(files), null, new MapConsumer() {
      public void accept(Map map) {
        uploaded[0] = map;
      }
    });
    client.processIssue(tracker, null, client.getState(), null);
    return uploaded[0];
  }

  private static File file(String name, String text) throws Exception {
    File file = new File(RunningProgram.newFolder(), name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  @Test
  public void attachedFileIsUploadedListedAndDownloaded() throws Exception {
    File file = file("notes.txt", "saved twice");
    Map uploaded = upload("TST-3", file);
    AttachmentFields fields = (AttachmentFields) uploaded.get(file);
    assertEquals("notes.txt", fields.get(AttachmentFields.FILE_NAME));
    String url = (String) fields.get(AttachmentFields.FILE_URL);
    boolean listed = false;
    for (Object o : client.getAttachments(10002, client.getState()))
      listed |= url.equals(((AttachmentFields) o).get(AttachmentFields.FILE_URL));
    assertTrue(listed);
    File copy = client.getVersions(url, false)
      .download(new File(RunningProgram.newFolder(), "copy"));
    assertEquals("saved twice", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
  }

  @Test
  public void fileNamedLikeAnExistingAttachmentIsNotUploadedAgain() throws Exception {
    int before = client.getAttachments(10000, client.getState()).size();
    assertEquals(Collections.emptyMap(), upload("TST-1", file("TRACE.txt", "again")));
    assertEquals(before, client.getAttachments(10000, client.getState()).size());
  }

  @Test
  public void unreadableFileIsSkippedAndTheOthersGo() throws Exception {
    File gone = new File(RunningProgram.newFolder(), "gone.log");
    File plan = file("plan.txt", "first this, then that");
    Map uploaded = upload("TST-3", gone, plan);
    assertEquals(Collections.singleton(plan), uploaded.keySet());
    assertEquals(Collections.emptyMap(), upload("TST-3", gone));
  }
}
