package app.issue;

/**
 * The common type of the attachments that an issue's attachment list shows: those read from the
 * local store and those attached locally and not yet uploaded.
 */
public abstract class BaseAttachment {
}
