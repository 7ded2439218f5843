/*
 * Attaches one file to an issue by wrapping it in a one-element array for AttachmentFieldType; an
 * ActionException is logged as a warning, not rethrown.
 */
package app.issue;

import java.io.File;

import org.almworks.util.Log;

public class FileAttacher extends FileAttachHandler {
  public static final FileAttachHandler INSTANCE = new FileAttacher();

  protected void attachFile(ObservableHandle handle, File file, final EditorHost panel,
                            final String exceptionTitle)
  {
    final File[] files = new File[] {file};
    try {
      AttachmentFieldType.attachToIssue(files, exceptionTitle, panel, null);
    } catch (ActionException e) {
      Log.warn(e);
    }
  }
}
