/*
 * Static registry of the keys for attachment data: order, type, type icon URL, file name, file
 * URL, size text, MIME type, date string, date and user string. ATTACHMENT_ORDER is made with
 * createInteger and ATTACHMENT_DATE is typed to Date; every other key uses the plain create.
 */
package app.issue;

import java.util.Date;

public class AttachmentFields extends FieldValues {
  public static final RegisteredKey ATTACHMENT_ORDER = RegisteredKey.createInteger("ATTACHMENT.ORDER");
  public static final RegisteredKey ATTACHMENT_TYPE = RegisteredKey.create("ATTACHMENT.TYPE");
  public static final RegisteredKey TYPE_ICON_URL = RegisteredKey.create("TYPE_ICON_URL");
  public static final RegisteredKey FILE_NAME = RegisteredKey.create("FILE_NAME");
  public static final RegisteredKey FILE_URL = RegisteredKey.create("FILE_URL");
  public static final RegisteredKey SIZE_TEXT = RegisteredKey.create("SIZE_TEXT");
  public static final RegisteredKey MIME_TYPE = RegisteredKey.create("MIME_TYPE");
  public static final RegisteredKey DATE_STRING = RegisteredKey.create("DATE_STRING");
  public static final RegisteredKey ATTACHMENT_DATE = RegisteredKey.create("ATTACHMENT.DATE", Date.class);
  public static final RegisteredKey USER_STRING = RegisteredKey.create("ATTACHMENT.USER_STRING");
}
