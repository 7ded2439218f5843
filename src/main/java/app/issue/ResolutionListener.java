package app.issue;

/**
 * Takes the edits made in the merge editor's own comment pane.
 */
interface ResolutionListener extends RevisionService {
}
