package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Plain stand-in for the host program's description of a top-level node of its navigation tree:
 * the node's id and title, and the parts that the host uses for it (its icon, presenter, options,
 * sort order and filter), kept as they are set.
 */
public class TreeConfig {
  private String id;
  private String title;
  private final List parts = Collections15.arrayList();

  public static TreeConfig create() {
    return new TreeConfig();
  }

  public void set(String id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void set(Object part) {
    parts.add(part);
  }
}
