package app.issue;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
    if (!downloadDir.isDirectory() && !downloadDir.mkdirs())
      throw new IOException("cannot create " + downloadDir);
    String name;
    try {
      name = URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IOException(e);
    }
    Files.copy(file.toPath(), new File(downloadDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    if (mimeType != null)
      Files.write(new File(downloadDir, name + ".mime").toPath(), mimeType.getBytes(StandardCharsets.UTF_8));
  }
}
