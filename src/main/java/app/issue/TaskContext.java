package app.issue;

/**
 * The owner of the locks and tasks that one job takes, such as an open dialog or the upload queue.
 */
public class TaskContext {
}
