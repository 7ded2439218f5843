package app.issue;

import java.io.File;

/**
 * Where the program keeps its files. Files attached locally are copied into the upload folder
 * and kept there, under a path relative to it, until they are uploaded.
 */
public class FileLocations {
  private final File uploadDir;

  public FileLocations(File uploadDir) {
    this.uploadDir = uploadDir;
  }

  public File getUploadDir() {
    if (!uploadDir.isDirectory() && !uploadDir.mkdirs())
      throw new IllegalStateException("cannot create " + uploadDir);
    return uploadDir;
  }
}
