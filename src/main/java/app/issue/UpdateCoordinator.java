package app.issue;

/**
 * Starts the updates of issue sets and owns the tasks that carry them out.
 */
interface UpdateCoordinator {
}
