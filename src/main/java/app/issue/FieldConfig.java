package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The setup of one group of fields shown together, such as the comments or the custom fields:
 * its key, title, whether it is on, and the parts and renderers it is made of, in the order added.
 */
public class FieldConfig {
  private final List parts = Collections15.arrayList();
  private final List renderers = Collections15.arrayList();
  private String key;
  private String title;
  private boolean enabled;

  public static FieldConfig create() {
    return new FieldConfig();
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void add(Object part) {
    parts.add(part);
  }

  public void addRenderer(Object renderer) {
    renderers.add(renderer);
  }

  public String toString() {
    return key + " (" + title + (enabled ? "" : ", off") + ")";
  }
}
