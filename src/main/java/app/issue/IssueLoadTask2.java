/*
 * Loads the value of the connection's assignee group field for one key, resolves it against the
 * source of the ValueSource found through ServiceLocator, and hands both the loaded and the
 * resolved value to the owner's setCurrent.
 */
package app.issue;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;

class IssueLoadTask2 implements Runnable {
    final String key;
    final IssueStore options;
    final IssuePrototypeContext owner;

    IssueLoadTask2(IssuePrototypeContext owner, String key, IssueStore options) {
        this.owner = owner;
        this.key = key;
        this.options = options;
    }

    @Override
    public void run()  {
        try {
            UserGroupField field = owner.connection.assigneeGroup;
            // NB: interruptable call
            FieldValue req = field.load(key, options);
            ValueSource values = ServiceLocator.lookup(ValueSource.class);
            ColumnValue value = field.resolve(req, values.getSource());
            owner.setCurrent(req, value);
        } catch (InterruptedException e) {
            throw new RuntimeInterruptedException(e);
        } catch (LoadFailure e) {
            Log.warn(e);
        }
    }
}
