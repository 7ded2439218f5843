/*
 * Integer filter that accepts an issue id only when the connection's mapper finds an object for
 * it. With no mapper it logs a warning and rejects.
 */
package app.issue;

import org.almworks.util.Log;

class IssueExistenceChecker implements IntFilter {
    final JiraConnection context;

    IssueExistenceChecker(JiraConnection section) {
        context = section;
    }

    @Override
    public boolean accepts(int value) {
        IssueMapper mapper = context.getMapper();
        if (mapper == null) {
            Log.warn("cannot tell if issue " + value + " exists: no mapper");
            return false;
        }
        Object lock = mapper.find(value);
        return (lock != null);
    }
}
