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
}
