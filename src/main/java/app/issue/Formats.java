package app.issue;

/**
 * Text forms of values shown to the user.
 */
public class Formats {
  /**
   * A byte count as bytes, KB or MB: 512 gives "512 bytes", 1536 gives "1.5 KB".
   */
  public static String formatSize(long bytes) {
    if (bytes < 1024)
      return bytes + " bytes";
    if (bytes < 1024 * 1024)
      return String.format("%.1f KB", bytes / 1024.0);
    return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
  }

  /**
   * The byte count that a size text stands for, as formatSize writes it or the server shows it:
   * "512 bytes", "1.5 KB", "2 MB" or "1.2 GB"; -1 for a missing or unreadable text.
   */
  public static long parseSize(String text) {
    if (text == null)
      return -1;
    java.util.regex.Matcher m = java.util.regex.Pattern
      .compile("\\s*([0-9]+(?:[.,][0-9]+)?)\\s*(bytes?|b|kb|k|mb|m|gb|g)?\\s*", java.util.regex.Pattern.CASE_INSENSITIVE)
      .matcher(text);
    if (!m.matches())
      return -1;
    double value = Double.parseDouble(m.group(1).replace(',', '.'));
    String unit = m.group(2) == null ? "" : m.group(2).toLowerCase();
    if (unit.startsWith("k"))
      value *= 1024;
    else if (unit.startsWith("m"))
      value *= 1024 * 1024;
    else if (unit.startsWith("g"))
      value *= 1024.0 * 1024 * 1024;
    return Math.round(value);
  }

  /**
   * The MIME type that a file name's extension stands for; application/octet-stream when unknown.
   */
  public static String mimeType(String fileName) {
    String type = java.net.URLConnection.guessContentTypeFromName(fileName);
    return type != null ? type : "application/octet-stream";
  }
}
