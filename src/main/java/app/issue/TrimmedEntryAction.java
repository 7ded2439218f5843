/*
 * Shows the trimmed work comment and sets the entry's visibility selector, but only when
 * completion is checked and the comment is non-empty.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import org.almworks.util.Util;

class TrimmedEntryAction extends CommentVisibilityPanel {

    public TrimmedEntryAction(Context pd, IssueFieldSet source) {
        super(pd, source);
    }

    public void addTrimmedEntry(boolean completeWorkChecked, String trimmedWorkComment, boolean commentVisibilityEnabled,
        WorklogForm entry) {
        String logWorkComment = Util.NN(trimmedWorkComment).trim();
        // A comment of only whitespace trims to empty, so nothing is shown or changed.
        if (completeWorkChecked && logWorkComment.length() > 0) {
            showMessage(logWorkComment);
            AddCommentAction.setVisibilityEnabled(entry.getVisibilitySelector(), commentVisibilityEnabled);
        }
    }
}
