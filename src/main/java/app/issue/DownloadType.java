/*
 * Names the kinds of server traffic as fixed constants; the private constructor keeps the set
 * closed, and the details downloader asks its connection for a DETAILS_DOWNLOAD client.
 */
package app.issue;

public class DownloadType extends EnumBase {
  public static final DownloadType SYNCHRONIZATION = new DownloadType("SYNCHRONIZATION");
  public static final DownloadType IMMEDIATE_DOWNLOAD = new DownloadType("IMMEDIATE_DOWNLOAD");
  public static final DownloadType DETAILS_DOWNLOAD = new DownloadType("DETAILS_DOWNLOAD");
  public static final DownloadType ATTACHMENT_DOWNLOAD = new DownloadType("ATTACHMENT_DOWNLOAD");
  public static final DownloadType UPLOAD = new DownloadType("UPLOAD");

  private DownloadType(String s) {
    super(s);
  }
}
