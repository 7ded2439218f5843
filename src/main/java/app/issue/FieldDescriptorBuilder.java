package app.issue;

import java.util.Comparator;

/**
 * Sets up one field of edited and shown issues property by property; build makes the field under
 * its id and name, writing its values with the writer.
 */
public class FieldDescriptorBuilder {
  private String id;
  private String name;
  private ValueWriter writer;
  private DisplayProperties properties = DisplayProperties.DEFAULT;
  private Object handler;
  private Object comparator;
  private Object renderer;
  private Comparator order;
  private Object format;
  private Object textHandler;
  private Object policy;

  public static FieldDescriptorBuilder create() {
    return new FieldDescriptorBuilder();
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setWriter(ValueWriter writer) {
    this.writer = writer;
  }

  public void setProperties(DisplayProperties properties) {
    this.properties = properties;
  }

  public void setHandler(Object handler) {
    this.handler = handler;
  }

  public void setComparator(Object comparator) {
    this.comparator = comparator;
  }

  public void setRenderer(Object renderer) {
    this.renderer = renderer;
  }

  public void setOrder(Comparator order) {
    this.order = order;
  }

  public void setFormat(Object format) {
    this.format = format;
  }

  public void setTextHandler(Object textHandler) {
    this.textHandler = textHandler;
  }

  public void setPolicy(Object policy) {
    this.policy = policy;
  }

  /**
   * The id must be set first.
   */
  public FilterOperator build() {
    assert id != null : name;
    return new FilterOperator(id, name, writer);
  }
}
