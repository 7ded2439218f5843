/*
 * Handles a dropped file by attaching that single file to the target through the context's handle;
 * the virtual path and window play no part in it.
 */
package app.issue;

import java.io.File;
import java.util.Collections;

class FileDropHandler implements ActionHandler<File, String> {
  final Context context;
  final FilterOperator target;
  final AttachScreenshotAction window;

  FileDropHandler(AttachScreenshotAction window, Context context, FilterOperator target) {
    this.window = window;
    this.context = context;
    this.target = target;
  }

  @Override
  public void handle(File file, String virtualSourcePath) {
    Attachment2.attachFiles(context.getHandle(), target, Collections.singleton(file));
  }
}
