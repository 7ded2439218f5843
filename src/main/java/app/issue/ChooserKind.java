package app.issue;

import java.io.File;

/**
 * What a file chooser is opened for; each kind remembers the folder it was last left in.
 */
public enum ChooserKind {
  ATTACHMENTS;

  private File lastFolder;

  synchronized File getLastFolder() {
    return lastFolder;
  }

  synchronized void setLastFolder(File folder) {
    lastFolder = folder;
  }
}
