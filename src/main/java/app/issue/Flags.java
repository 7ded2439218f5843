package app.issue;

/**
 * Selects one version of an item in the local store: the base received from the server, the
 * local edits over it, the latest of both, and the versions read or written by one operation.
 */
public final class Flags {
  public static final Flags ARTIFACT = new Flags("artifact");
  public static final Flags BASE = new Flags("base");
  public static final Flags DEFAULT = new Flags("default");
  public static final Flags EDIT = new Flags("edit");
  public static final Flags FIELDS = new Flags("fields");
  public static final Flags KEY = new Flags("key");
  public static final Flags LAST = new Flags("last");
  public static final Flags LATEST = new Flags("latest");
  public static final Flags LOAD = new Flags("load");
  public static final Flags LOCAL = new Flags("local");
  public static final Flags MANUAL = new Flags("manual");
  public static final Flags PREFERRED = new Flags("preferred");
  public static final Flags PRIMARY = new Flags("primary");
  public static final Flags REFRESH = new Flags("refresh");
  public static final Flags REMOTE = new Flags("remote");
  public static final Flags SECONDARY = new Flags("secondary");
  public static final Flags SNAPSHOT = new Flags("snapshot");
  public static final Flags UPDATE = new Flags("update");
  public static final Flags VALUES = new Flags("values");

  private final String name;

  private Flags(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
