package app.issue;

/**
 * Traffic sink that drops everything.
 */
public class NoOpSink extends ReaderOptions {
  public void write(String requestName, String text) {
  }
}
