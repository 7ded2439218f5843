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
}
