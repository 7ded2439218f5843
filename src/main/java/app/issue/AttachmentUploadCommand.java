/*
 * Uploads the files of an upload task to its issue in a single SOAP call, addAttachmentsToIssue,
 * passing the file names and contents as parallel arrays. If no file can be read, the task's
 * collectItems runs instead of the call.
 */
package app.issue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class AttachmentUploadCommand extends SoapTask {
  private final UploadAttachmentsTask source;

  public AttachmentUploadCommand(ProjectContext context, UploadAttachmentsTask source) {
    super(context, source.getContext());
    this.source = source;
  }

  @Override
  protected void prepare() {
  }

  @Override
  protected void perform() {
    List fileNames = source.releaseContext();
    List<String> names = Collections15.arrayList();
    List<byte[]> contents = Collections15.arrayList();
    // An unreadable file is logged and skipped before either list grows, so names and contents
    // stay the same length and index i of each refers to the same file.
    for (Iterator ii = fileNames.iterator(); ii.hasNext();) {
      File name = (File) ii.next();
      try {
        byte[] bytes = Files.readAllBytes(name.toPath());
        names.add(name.getName());
        contents.add(bytes);
      } catch (IOException e) {
        Log.warn("cannot upload file " + name, e);
      }
    }
    
    if(names.size() > 0) {
      String[] namesArray = names.toArray(new String[names.size()]);
      byte[][] filesArray = contents.toArray(new byte[contents.size()][]);
      Boolean success = (Boolean) invoke("addAttachmentsToIssue", Boolean.class, source.getKey(), namesArray, filesArray);
      // A null or false reply throws UploadException, so closeSafely below is not reached in that
      // case.
      if (success == null || !success)
        throw new UploadException("cannot upload attachments", "Cannot Upload Attachments", "", UploadError.ATTACHMENTS_UPLOAD);
    } else {
      source.collectItems();
    }
      
    source.closeSafely();
  }
}
