/*
 * Holds one name, given to fixed (the only way to build an instance), and returns it unchanged
 * from getDisplayName.
 */
package app.issue;

/**
 * The display name of a model.
 */
public final class DisplayNames {
  private final String myName;

  private DisplayNames(String name) {
    myName = name;
  }

  public static DisplayNames fixed(String name) {
    return new DisplayNames(name);
  }

  public String getDisplayName() {
    return myName;
  }
}
