/*
 * Permission error for a denied issue edit, with a fixed title and explanation.
 */
package app.issue;

public class IssueModificationDeniedException extends PermissionDeniedException {
    public IssueModificationDeniedException(String message) {
        super(message, "Issue Modification Denied", "Permission to edit this issue denied by JIRA server.");
    }
}
