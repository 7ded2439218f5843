package app.issue;

import org.almworks.util.TypedKey;

/**
 * Base of a connection's filter of action handlers, kept in the connection's container under ROLE:
 * matches tells whether a handler is in the filter's scope, and getScope gives the task that
 * defines that scope.
 */
public abstract class FilterBase {
  public static final TypedKey ROLE = TypedKey.create("filter", FilterBase.class);

  protected final Object context;

  protected FilterBase(Object context) {
    this.context = context;
  }

  protected abstract boolean matches(ActionHandler holder);

  protected abstract Matcher2 getScope();
}
