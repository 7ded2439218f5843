package app.issue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * The labels that a sync met and the connection does not know yet, kept until they are asked for.
 * The queue is saved in the connection's storage and read back on start; its source holds the
 * current list.
 */
public class RequestQueue {
  private static final String KEY = "labels";

  private final Storage storage;
  private final Set labels = Collections15.linkedHashSet();
  private final Ordering source = Ordering.create(Collections.EMPTY_LIST);

  public RequestQueue(IssueFieldContext config, IssueSource issueSource, Storage storage) {
    this.storage = storage;
  }

  /**
   * Reads the queue as it was saved.
   */
  public synchronized void start() {
    byte[] saved = storage.read(KEY);
    if (saved == null)
      return;
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
      for (int i = in.readInt(); i > 0; i--)
        labels.add(in.readUTF());
    } catch (IOException e) {
      Log.warn("cannot read queued labels", e);
    }
    source.setValue(Collections15.arrayList(labels));
  }

  /**
   * Adds the labels that are not queued yet and saves the queue.
   */
  public synchronized void enqueue(List newLabels) {
    if (!labels.addAll(newLabels))
      return;
    source.setValue(Collections15.arrayList(labels));
    WriteTransaction transaction = storage.open(KEY);
    try {
      DataOutput out = transaction.getOutput();
      out.writeInt(labels.size());
      for (Object label : labels)
        out.writeUTF((String) label);
    } catch (IOException e) {
      Log.warn("cannot save queued labels", e);
      return;
    }
    transaction.commit();
  }

  /**
   * Holds the queued labels as a list.
   */
  public ContentSource getSource() {
    return source;
  }
}
