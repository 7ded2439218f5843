package app.issue;

/**
 * The program's background tasks, such as syncs: its events tell the listeners each time a task
 * has finished, so that they can read what the task changed.
 */
public class TaskRegistry {
  private final ChangeSignal events = new ChangeSignal();

  public ChangeSignal getEvents() {
    return events;
  }

  public void taskFinished() {
    events.fireChanged();
  }
}
