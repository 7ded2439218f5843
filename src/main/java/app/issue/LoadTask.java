/*
 * Runs one upload batch for the owner. It takes the batch's keys off the pending set, drops
 * finished entries, records the batch as pending tasks and uploads it when it is not empty.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Log;

class LoadTask implements Runnable {
  final UploadTask owner;
  final Map items;

  LoadTask(UploadTask owner, Map items) {
    this.owner = owner;
    this.items = items;
  }

  public void run() {
    synchronized (owner.pendingKeys) {
      owner.pendingKeys.removeAll(items.keySet());
    }
    owner.dropFinished(items);
    synchronized (owner.pendingKeys) {
      // pendingTasks is changed under the pendingKeys lock, the same lock used above.
      owner.pendingTasks.putAll(items);
    }
    try {
      if (items.size() > 0) {
        owner.removeCompleted(items);
        IssueUploader uploader = new IssueUploader(owner, items.keySet());
        owner.items.add(uploader.getUploadProgress());
        uploader.upload();
      }
    } finally {
      try {
        // Runs even when the upload throws; an exception from here is logged so it does not hide
        // the upload's own exception.
        owner.finishUploads(items);
      } catch (Exception e) {
        Log.error(e); 
      }
    }
  }
}
