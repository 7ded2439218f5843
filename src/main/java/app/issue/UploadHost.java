package app.issue;

/**
 * The run environment of a connection's uploads; cancelling it stops the running batch.
 */
public class UploadHost extends Environment {
}
