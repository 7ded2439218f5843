/*
 * A progress sink that ignores all progress and activity updates.
 */
package app.issue;

class NoOpListener extends ProgressSink {
  @Override
  public void setProgress(double fraction, Object owner) {
  }

  @Override
  public void setActivity(Object object) {
  }
}
