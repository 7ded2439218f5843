/*
 * String key built from the issue's suffix. Its equality follows equalsItem on the wrapped issue,
 * and its hash is the issue's own hash code.
 */
package app.issue;

public class IssueKeyWrapper extends StringKey {
    final NestedItem issue;

    public NestedItem getIssue() {
        return issue;
    }

    public IssueKeyWrapper(NestedItem issue) {
        super(issue.getSuffix());
        this.issue = issue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssueKeyWrapper that = (IssueKeyWrapper) o;
        return getIssue().equalsItem(that.getIssue());
    }

    @Override
    public int hashCode() {
        return getIssue().hashCode();
    }
}
