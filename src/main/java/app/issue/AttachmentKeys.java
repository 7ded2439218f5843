package app.issue;

/**
 * Keys of an attachment record as the attachment list reads them. The file name, author and date
 * are the same key objects as in AttachmentFields; the upload and commit ids name an attachment
 * that has no file URL yet.
 */
public class AttachmentKeys {
  public static final RegisteredKey FILE_NAME = AttachmentFields.FILE_NAME;
  public static final RegisteredKey AUTHOR = AttachmentFields.USER_STRING;
  public static final RegisteredKey DATE = AttachmentFields.ATTACHMENT_DATE;
  public static final RegisteredKey UPLOAD_ID = RegisteredKey.create("ATTACHMENT.UPLOAD_ID");
  public static final RegisteredKey COMMIT_ID = RegisteredKey.create("ATTACHMENT.COMMIT_ID");
}
