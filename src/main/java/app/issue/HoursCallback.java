package app.issue;

/**
 * Told of the time spent each time the hours text holds a valid duration.
 */
public interface HoursCallback {
  void onHoursChanged(int seconds);
}
