package app.issue;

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
