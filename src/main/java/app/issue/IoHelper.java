package app.issue;

import java.io.Closeable;
import java.io.IOException;

import org.almworks.util.Log;

/**
 * Stream chores.
 */
public class IoHelper {
  private IoHelper() {
  }

  /**
   * Closes the stream when there is one; a failure to close is only logged.
   */
  public static void closeQuietly(Closeable stream) {
    if (stream == null)
      return;
    try {
      stream.close();
    } catch (IOException e) {
      Log.debug(e);
    }
  }
}
