package app.issue;

/**
 * A node of the store's name tree: its path is the parent's path and its own name, joined by '/'.
 */
public class NameNode {
  private final String path;

  public NameNode(String path) {
    this.path = path;
  }

  public NameNode child(String name) {
    return new NameNode(path.length() == 0 ? name : path + "/" + name);
  }

  public String getPath() {
    return path;
  }

  public String toString() {
    return path;
  }
}
