/*
 * Takes a map from uploaded files to attachment fields. For each attachment artifact whose upload
 * path names a file in that map, it applies the fields within one issue session and stores the
 * file under its URL through AttachmentStore. After a successful commit it deletes those files.
 */
package app.issue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class AttachmentUploadHandler implements MapConsumer {
  private final FieldValue[] attachments;
  private static final boolean assertionsOff = !AttachmentFieldSet.class.desiredAssertionStatus();
  final AttachmentFieldSet store;

  public AttachmentUploadHandler(AttachmentFieldSet owner, FieldValue[] container) {
    this.store = owner;
    attachments = container;
  }

  @Override
  public void accept(Map value) {
    // An empty map does nothing, and no session is opened.
    if (value.size() == 0)
      return;
    // Works on a copy so that matched entries can be removed without touching the caller's map;
    // each file is matched at most once.
    Map pending = Collections15.hashMap(value);
    Factory sources = (Factory) ServiceLocator.get(Factory.class);
    FileLocations locations = (FileLocations) ServiceLocator.get(FileLocations.class);
    AttachmentStore attachmentStore = (AttachmentStore) ServiceLocator.get(AttachmentStore.class);
    IssueSession issueSession = null;
    List stored = Collections15.arrayList();
    for (int i = 0; i < attachments.length; i++) {
      FieldValue art = attachments[i];
      ArtifactValue attrs = art.getArtifactValue();
      // Attachments without an upload path were not uploaded from here and are skipped.
      String path = (String) store.uploadPathColumn.get(attrs);
      if (path == null)
        continue;
      File file = new File(locations.getUploadDir(), path);
      AttachmentFields fields = (AttachmentFields) pending.remove(file);
      if (fields == null)
        continue;
      // The session is opened only on the first match, so nothing is opened when no file matches.
      if (issueSession == null)
        issueSession = sources.openSession();
      ArtifactSink sink;
      // Artifacts flagged SECONDARY are written through the secondary sink.
      if (art.hasFlag(Flags.SECONDARY)) {
        sink = issueSession.getSink(art, Flags.SECONDARY);
      } else
        sink = issueSession.getSink(art);
      store.applyChanges(sink, fields);
      String url = (String) fields.get(AttachmentFields.FILE_URL);
      // Without a URL the file cannot be stored. An AssertionError is thrown when assertions are
      // enabled for AttachmentFieldSet; otherwise the file is skipped and left on disk.
      if (url == null) {
        if (!assertionsOff)
          throw new AssertionError(fields);
        continue;
      }
      String mimeType = (String) fields.get(AttachmentFields.MIME_TYPE);
      // When the fields carry no MIME type, one is derived from the file name.
      if (mimeType == null)
        mimeType = Formats.mimeType(file.getName());
      try {
        attachmentStore.store(url, file, mimeType);
      } catch (IOException e) {
        // A failed store is only logged, and the file is still queued for deletion after the
        // commit.
        Log.warn("cannot store uploaded file in download directory", e);
      }
      stored.add(file);
    }
    if (issueSession != null)
      try {
        issueSession.commit();
        for (int i = 0; i < stored.size(); i++)
          FileOps.delete((File) stored.get(i));
      } catch (TransactionException e) {
        // A failed commit is logged and not rethrown; the upload files are kept.
        Log.warn("cannot change attachment artifacts", e);
      }
  }
}
