package app.issue;

/**
 * An attachment as listed in an issue's feed item; values are kept as read.
 */
public class Attachment {
  public final int index;
  public final String baseUrl;
  public final String id;
  public final String fileName;
  public final String size;
  public final String author;
  public final String created;

  public Attachment(int index, String baseUrl, String id, String fileName, String size, String author, String created) {
    this.index = index;
    this.baseUrl = baseUrl;
    this.id = id;
    this.fileName = fileName;
    this.size = size;
    this.author = author;
    this.created = created;
  }

  /**
   * The attachment as the record that the store keeps: order, file name, download URL under the
   * server's /secure/attachment/ path, size, author and date text.
   */
  public AttachmentFields toRecord() {
    AttachmentFields record = new AttachmentFields();
    String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    String encodedName = java.net.URLEncoder.encode(fileName, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    record.put(AttachmentFields.ATTACHMENT_ORDER, Integer.valueOf(index));
    record.put(AttachmentFields.FILE_NAME, fileName);
    record.put(AttachmentFields.FILE_URL, base + "/secure/attachment/" + id + "/" + encodedName);
    record.put(AttachmentFields.SIZE_TEXT, size);
    record.put(AttachmentFields.USER_STRING, author);
    record.put(AttachmentFields.DATE_STRING, created);
    return record;
  }
}
