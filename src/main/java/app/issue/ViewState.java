package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * What a view of a connection's issues keeps while it lasts besides the issues: the fields it
 * shows, and the values it was left with (such as a chosen tab), under their keys.
 */
class ViewState {
  private final IssueFieldSet fields;
  private final SessionContext values = new SessionContext();

  ViewState(IssueFieldSet fields) {
    this.fields = fields;
  }

  public IssueFieldSet getFields() {
    return fields;
  }

  public SessionContext getValues() {
    return values;
  }

  /**
   * The states of a connection's views; a state is dropped when its lifespan ends.
   */
  static class Registry {
    private final List states = Collections15.arrayList();

    public synchronized ViewState create(Lifespan life, IssueFieldSet fields) {
      final ViewState state = new ViewState(fields);
      states.add(state);
      life.add(new Detach() {
        protected void doDetach() {
          synchronized (Registry.this) {
            states.remove(state);
          }
        }
      });
      return state;
    }
  }
}
