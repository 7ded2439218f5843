package app.issue;

/**
 * Stand-in for the host program's record of what the user did with the items of a connection,
 * which each connection is handed; this back end keeps no such record.
 */
public class HistoryTracker {
}
