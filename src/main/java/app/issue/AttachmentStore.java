package app.issue;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The downloaded attachment files, one per attachment URL, kept in the download folder with their
 * MIME type beside them.
 */
public class AttachmentStore {
  private final File downloadDir;

  public AttachmentStore(File downloadDir) {
    this.downloadDir = downloadDir;
  }

  /**
   * Keeps a copy of a file as the content of the attachment at the URL, so that an uploaded file
   * need not be downloaded again.
   */
  public void store(String url, File file, String mimeType) throws IOException {
    File kept = fileOf(url);
    Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
    if (mimeType != null)
      Files.write(new File(kept.getPath() + ".mime").toPath(), mimeType.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The content of the attachment at the URL: the copy kept for it, which the client downloads
   * first when there is none.
   */
  public File download(String url, JiraClient client) throws IOException {
    File kept = fileOf(url);
    return kept.isFile() ? kept : client.getVersions(url, false).download(kept);
  }

  private File fileOf(String url) throws IOException {
    if (!downloadDir.isDirectory() && !downloadDir.mkdirs())
      throw new IOException("cannot create " + downloadDir);
    return new File(downloadDir, URLEncoder.encode(url, StandardCharsets.UTF_8));
  }
}
