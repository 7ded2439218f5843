/*
 * ViewCallback wrapper that passes every call to a delegate. When storing, it also copies the
 * parent value from the create request onto the stored item. The parent task link is set on the
 * handle before the delegate stores, and the parent field value is saved after the delegate has
 * stored.
 */
package app.issue;

import org.almworks.util.Log;

@SuppressWarnings( {"JavaDoc"})
public class JiraSyncDelegate implements ViewCallback {
  private final CreateRequest connection;
  private final ViewCallback delegate;

  public JiraSyncDelegate(CreateRequest connection, ViewCallback delegate) {
    this.connection = connection;
    this.delegate = delegate;
  }

  public ViewFactory3 getCapabilities() {
    return delegate.getCapabilities();
  }

  public void store(IntParams ctx) {
    // The parent link is set before delegating, so the delegate's store already sees it on the
    // handle.
    ParentTaskUtil.setParent(ctx.getHandle(), connection);
    delegate.store(ctx);

    Connection source = connection.getConnection();    
    // Only an IssueSource connection gives access to the field set that holds the parent operator.
    // Any other connection trips the assertion when assertions are enabled; otherwise it only logs
    // a warning and the parent field stays unsaved.
    if (source instanceof IssueSource) {
      IssueContext connectionContext = (IssueContext)((IssueSource) source).getCoreContext();
      FilterOperator<FieldValue2> parentOperator = connectionContext.getContainer().getFieldSet().parent;
      FieldValue2 parent = connection.getValue(parentOperator);
      // Nothing is written when the request carries no parent value.
      if (parent != null) {
        SessionContext context = new SessionContext();
        parentOperator.setValue(context, parent);
        parentOperator.save(ctx.getHandle(), context);
      }
    } else {
      assert false : source;
      Log.warn("Connection is not JIRA connection");
    }
  }

  public void saveParams(SessionContext ctx) {
    delegate.saveParams(ctx);
  }

  public void saveUpdate(Event e) {
    delegate.saveUpdate(e);
  }
}
