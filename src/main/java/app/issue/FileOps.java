package app.issue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.almworks.util.Log;

/**
 * File handling for attachments: a file attached locally is copied into the upload folder, where
 * it stays until it has been uploaded, and is then deleted.
 */
public class FileOps {
  private FileOps() {
  }

  /**
   * Copies the file into a folder of its own under the upload folder and returns the copy's path
   * relative to the upload folder, such as "1700000000000-1/report.txt".
   */
  public static String upload(ValueContext session, File file) throws FileUploadException {
    FileLocations locations = (FileLocations) ServiceLocator.get(FileLocations.class);
    try {
      File dir = Files.createTempDirectory(locations.getUploadDir().toPath(), System.currentTimeMillis() + "-").toFile();
      Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
      return dir.getName() + "/" + file.getName();
    } catch (IOException e) {
      throw new FileUploadException("cannot copy " + file + " for upload", e);
    }
  }

  /**
   * Deletes the file and then its folder when that is left empty; a failure is only logged.
   */
  public static void delete(File file) {
    if (!file.delete() && file.exists()) {
      Log.warn("cannot delete " + file);
      return;
    }
    File dir = file.getParentFile();
    String[] rest = dir == null ? null : dir.list();
    if (rest != null && rest.length == 0)
      dir.delete();
  }
}
