package app.issue;

import org.almworks.util.Util;

/**
 * Excludes values from any project other than the referenced one. Two filters are equal when their
 * project refs are equal.
 */
class ProjectItemFilter implements Expression {
    private final Artifact projectRef;

    public ProjectItemFilter(Artifact projectRef) {
        this.projectRef = projectRef;
    }

    public boolean matches(ArtifactValue value) {
        Object projectId = value.get(IssueAttributes.PROJECT);
        // A value that names no project, such as a project item, is in the "_no_project_" one.
        return projectId == null || Util.equals(projectId, projectRef.getFieldValue());
    }

    @Override
    public int hashCode() {
        return projectRef.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProjectItemFilter))
            return false;
        return Util.equals(projectRef, ((ProjectItemFilter) obj).projectRef);
    }
}
