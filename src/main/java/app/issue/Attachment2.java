/*
 * Represents an issue attachment and keeps its attributes in a FieldValues map. An attachment is
 * either loaded from stored artifact data or is a local file waiting to be uploaded. attachFiles
 * appends attachments for readable files to the list held by a filter operator and saves that list
 * back to the handle. upload then sends the file through FileOps, records the uploaded location
 * and builds an artifact from the values. New attachments carry negative order numbers, which
 * getSortOrder maps to large positive ones.
 */
package app.issue;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;

public class Attachment2 extends BaseAttachment {
  public static final RegisteredKey ORIGINAL_FILE_KEY = RegisteredKey.create("ORIGINAL_FILE");
  public static final RegisteredKey UPLOAD_FILE_PATH_KEY = RegisteredKey.create("UPLOAD_FILE_PATH");
  private static final int NEW_ID_BASE = 1000000;

  private final FieldValues values;
  /**
   * Holds the size parsed from the size text on first use; -1 means it has not been computed yet.
   * Only non-negative results are cached, so a negative parse result is recomputed on every call.
   */
  private transient long cachedSize = -1;
  public static final Comparator ORDER = new AttachmentOrderComparator();
  public static final AbstractFilter DEFAULT_RENDERER = new NegatedFilter();
  private final Artifact artifact;
  private final IssueData issueData;

  private Attachment2(Artifact artifact, FieldValues values, IssueData issueData) {
    this.values = values;
    this.artifact = artifact;
    this.issueData = issueData;
  }

  /**
   * Fills the values from the artifact value through the field set. Returns null with a warning
   * when no project is found. The given value becomes the attachment's artifact, so a later upload
   * returns it unchanged.
   */
  public static Attachment2 load(FieldValue attachment, AttachmentFieldSet set) {
    try {
      ArtifactValue artifactValue = attachment.getArtifactValue();
      FieldValues fields = new FieldValues();
      set.writeTo(artifactValue, fields);
      IssueSource context = set.findProjectOf(artifactValue);
      if (context == null) {
        Log.warn("cannot load attachment " + attachment);
        return null;
      }
      return new Attachment2(attachment, fields, null);
    } catch (InterruptedException e) {
      // Interruption is rethrown unchecked so callers need no InterruptedException handling.
      throw new RuntimeInterruptedException(e);
    }
  }

  private String extractFileName(String value) {
    // Keeps the text after the last slash and cuts it at the first '#' or, if there is none, at
    // the first '?'. For example, "dl/report.txt#v2" gives "report.txt" before it is passed to
    // CookieUtil.decodeUrl. A blank result gives null.
    String result = value.substring(value.lastIndexOf('/') + 1);
    int p = result.indexOf('#');
    if (p == -1) p = result.indexOf('?');
    if (p >= 0) result = result.substring(0, p);
    result = result.trim();
    return result.length() == 0 ? null : CookieUtil.decodeUrl(result);
  }

  public long getSize() {
    if (cachedSize >= 0)
      return cachedSize;
    cachedSize = Formats.parseSize((String) values.get(AttachmentFields.SIZE_TEXT));
    return cachedSize;
  }

  public static List attachFiles(ObservableHandle handle, FilterOperator filter, Collection files) {
    // orderSeed starts at -1 and drops by one for each attachment that is already new, so new
    // files continue below them. For example, with two new attachments present the seed is -3, and
    // the next two files get -3 and -4.
    List loaded = Collections15.arrayList((Collection) filter.getValue(handle));
    List result = Collections15.arrayList();
    int orderSeed = -1;
    for (Iterator iterator = loaded.iterator(); iterator.hasNext();) {
      Attachment2 issue = (Attachment2) iterator.next();
      if (issue.isNew()) orderSeed--;
    }

    for (Iterator iterator = files.iterator(); iterator.hasNext();) {
      File file = (File) iterator.next();
      // A path that is not a readable regular file is only logged; it gets no attachment and does
      // not appear in the result.
      if (file.isFile() && file.canRead()) {
        FieldValues batch = new FieldValues();
        batch.put(AttachmentFields.ATTACHMENT_ORDER, Integer.valueOf(orderSeed--));
        batch.put(AttachmentFields.FILE_NAME, file.getName());
        batch.put(ORIGINAL_FILE_KEY, file.getAbsolutePath());
        long length = file.length();
        // Zero-length files get no size text.
        if (length > 0)
          batch.put(AttachmentFields.SIZE_TEXT, Formats.formatSize(length));
        // The issue data comes from the handle's holder. It stays null when the wrapper is missing
        // or the holder is not an IssueFieldHolder.
        IssueFields2 wrapper = (IssueFields2) IssueFields2.KEY.get(handle);
        IssueDataRef storage = null;
        if (wrapper == null) {
          Log.warn("wrapper is null", new IllegalStateException());
        } else {
          FieldHolder issue = wrapper.getHolder();
          if (issue instanceof IssueFieldHolder)
            storage = ((IssueFieldHolder) issue).getDataRef();
        }
        // The null artifact marks the attachment as not yet uploaded, which upload relies on.
        Attachment2 attachment = new Attachment2(null, batch, (IssueData) storage);
        result.add(attachment);
        loaded.add(attachment);
      } else {
        Log.warn("cannot attachTo " + file);
      }
    }
    // The whole list, including attachments that were already present, is written back through the
    // filter and then saved to the handle.
    SessionContext ctx = new SessionContext();
    filter.setValue(ctx, loaded);
    filter.save(handle, ctx);
    return result;
  }

  public boolean isNew() {
    Integer order = (Integer) values.get(AttachmentFields.ATTACHMENT_ORDER);
    // A missing or negative order counts as new; an order of 0 or more counts as already stored.
    return order == null || order < 0;
  }

  public int getSortOrder() {
    Integer order = (Integer) values.get(AttachmentFields.ATTACHMENT_ORDER);
    // Attachments without an order sort last.
    if (order == null)
      return Integer.MAX_VALUE;
    int o = order;
    if (o < 0) {
      // new order -> old order = NEW_ID_BASE - value of new order (-1 -> NEW_ID_BASE + 1)
      return NEW_ID_BASE - o;
    }
    // Stored attachments keep their own order, so an order of 5 sorts before a new attachment at
    // 1000001.
    return o;
  }

  public Artifact upload(AttachmentFieldSet store, ValueContext session) {
    // An attachment that already has an artifact is returned without uploading it again.
    if (artifact != null)
      return artifact;
    String path = (String) values.get(ORIGINAL_FILE_KEY);
    // Only attachments made by attachFiles carry the original path. Without one, the assertion
    // fires when assertions are enabled; otherwise the method returns null.
    if (path == null) {
      assert false : this;
      return null;
    }
    File file = new File(path);
    try {
      String uploadedLocation = FileOps.upload(session, file);
      // After a successful upload the original path is replaced by the uploaded location. A second
      // call therefore finds no original path and returns null.
      values.remove(ORIGINAL_FILE_KEY);
      values.put(UPLOAD_FILE_PATH_KEY, uploadedLocation);
    } catch (FileUploadException e) {
      // A failed upload is logged and returns null, and the values are left unchanged.
      Log.warn(e);
      return null;
    }
    // The new artifact is created in the session with the connection and the project set, and then
    // the attachment's field values are applied to it.
    ArtifactSink sink = session.getSession().createSink();
    sink.set(IssueAttributes.CONNECTION, session.getConnectionItem());
    sink.set(IssueAttributes.PROJECT, store.getProject());
    store.applyChanges(sink, values);
    return sink.build();
  }

  public File getStoredFile() {
    // The stored file is resolved against the upload directory; it is null until the attachment
    // has been uploaded.
    String path = (String) values.get(UPLOAD_FILE_PATH_KEY);
    if (path == null)
      return null;
    FileLocations fileLocations = (FileLocations) ServiceLocator.get(FileLocations.class);
    return new File(fileLocations.getUploadDir(), path);
  }

  /**
   * The attachment's value under the key, or null.
   */
  public Object getValue(RegisteredKey key) {
    return values.get(key);
  }

  public String getStoredId() {
    return (String) values.get(AttachmentFields.FILE_URL);
  }

  public FieldSet getStorage() {
    // Attachments without issue data, such as those built by load, get the empty field set.
    if (issueData == null)
      return FieldSets.EMPTY;
    return issueData.getStorageSet();
  }

  public String getFileName() {
    String name = (String) values.get(AttachmentFields.FILE_NAME);
    // When no file name is stored, the name is derived from the stored file URL.
    if (name == null) {
      String id = (String) values.get(AttachmentFields.FILE_URL);
      if (id != null)
        name = extractFileName(id);
    }
    return name;
  }

  public String getKey() {
    return getStoredId();
  }

  public String getContentType() {
    return (String) values.get(AttachmentFields.MIME_TYPE);
  }

  public String getSizeText() {
    return (String) values.get(AttachmentFields.SIZE_TEXT);
  }

  public String getComment() {
    return (String) values.get(AttachmentFields.USER_STRING);
  }

  public String getAuthor() {
    return (String) values.get(AttachmentFields.USER_STRING);
  }

  public Date getCreated() {
    return (Date) values.get(AttachmentFields.ATTACHMENT_DATE);
  }

  public int getIndex() {
    Integer integer = (Integer) values.get(AttachmentFields.ATTACHMENT_ORDER);
    // Returns 0 when no order is set.
    return integer == null ? 0 : integer.intValue();
  }
}
