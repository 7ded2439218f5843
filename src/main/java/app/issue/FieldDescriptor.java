package app.issue;

/**
 * Describes a field shown in the issue viewer: its id and name, how its value is loaded, converted
 * and rendered, and how it may be edited.
 */
public class FieldDescriptor {
  private String id;
  private String displayName;
  private Object loader;
  private Object convertor;
  private Object renderer;
  private Object editPolicy;
  private Object valueAccessor;
  private Object group;
  private Object flags;

  public static FieldDescriptor create() {
    return new FieldDescriptor();
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setLoader(Object loader) {
    this.loader = loader;
  }

  public void setConvertor(Object convertor) {
    this.convertor = convertor;
  }

  public void setRenderer(Object renderer) {
    this.renderer = renderer;
  }

  public void setEditPolicy(Object editPolicy) {
    this.editPolicy = editPolicy;
  }

  public void setValueAccessor(Object valueAccessor) {
    this.valueAccessor = valueAccessor;
  }

  public void setGroup(Object group) {
    this.group = group;
  }

  public void setFlags(Object flags) {
    this.flags = flags;
  }

  public String toString() {
    return id + " (" + displayName + ")";
  }
}
