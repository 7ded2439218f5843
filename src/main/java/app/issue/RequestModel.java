package app.issue;

import javax.swing.event.ChangeEvent;

import org.almworks.util.detach.Lifespan;

/**
 * The values of an issue that an editor edits, field by field, while the lifespan lasts; a value
 * set here is saved to the issue's handle at once.
 */
public class RequestModel {
  private final Lifespan life;
  private final ObservableHandle handle;

  public RequestModel(Lifespan life, ObservableHandle handle) {
    this.life = life;
    this.handle = handle;
  }

  public ObservableHandle getHandle() {
    return handle;
  }

  /**
   * The model that changes of the values are made through: this one, as it saves at once.
   */
  public RequestModel getModifiable() {
    return this;
  }

  /**
   * The listener is told of the issue's values now and of each change of them until the lifespan
   * ends.
   */
  public void addListener(final ValueListener listener) {
    Refreshable tell = new Refreshable() {
      public void refresh() {
        listener.stateChanged(new ChangeEvent(RequestModel.this));
      }
    };
    handle.addListener(life, tell);
    tell.refresh();
  }

  public Object get(FilterOperator field) {
    return field.getValue(handle);
  }

  public void set(FilterOperator field, Object value) {
    if (life.isEnded())
      return;
    SessionContext edit = new SessionContext();
    field.setValue(edit, value);
    field.save(handle, edit);
  }
}
