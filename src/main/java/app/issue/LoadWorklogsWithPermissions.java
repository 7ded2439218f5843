/*
 * Worklog-loading command bound to the SOAP method LOAD_WORKLOGS_WITH_PERMISSIONS, carrying five
 * Boolean include options for hidden, archived, subtask, watcher and comment data.
 */
package app.issue;

public class LoadWorklogsWithPermissions extends LoadWorklogsCommand {
    /**
     * Each option starts null and its getter returns whatever its setter last stored, so an unset
     * option stays distinguishable from false.
     */
    private Boolean includeHidden;
    private Boolean includeArchived;
    private Boolean includeSubtasks;
    private Boolean includeWatchers;
    private Boolean includeComments;

    public LoadWorklogsWithPermissions(ContextProviderSet contextProviderSet,
                                       String feature, ProgressSink entity, ContentSource contentSource) {
        // The SOAP method is fixed here; the other arguments pass straight to the superclass.
        super(SoapMethod.LOAD_WORKLOGS_WITH_PERMISSIONS, contextProviderSet, feature, entity, contentSource);
    }

    @Override
    public String toString() {
        // Names the operation, with releaseContext()'s result in parentheses.
        return "loadWorklogsWithPermissions(" + releaseContext() + ")";
    }

    public Boolean getIncludeHidden() {
        return includeHidden;
    }

    public void setIncludeHidden(Boolean include) {
        includeHidden = include;
    }

    public Boolean getIncludeArchived() {
        return includeArchived;
    }

    public void setIncludeArchived(Boolean include) {
        includeArchived = include;
    }

    public Boolean getIncludeSubtasks() {
        return includeSubtasks;
    }

    public void setIncludeSubtasks(Boolean include) {
        includeSubtasks = include;
    }

    public Boolean getIncludeWatchers() {
        return includeWatchers;
    }

    public void setIncludeWatchers(Boolean include) {
        includeWatchers = include;
    }

    public Boolean getIncludeComments() {
        return includeComments;
    }

    public void setIncludeComments(Boolean include) {
        includeComments = include;
    }
}
