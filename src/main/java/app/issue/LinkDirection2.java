/*
 * Two link directions, with a cloned values array and lookup by exact constant name.
 */
package app.issue;

public enum LinkDirection2 {
  OUTWARD, INWARD;

  public static LinkDirection2[] all() {
    return (LinkDirection2[]) values().clone();
  }

  public static LinkDirection2 fromName(String name) {
    return Enum.valueOf(LinkDirection2.class, name);
  }
}
