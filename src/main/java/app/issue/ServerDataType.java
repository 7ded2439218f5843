/*
 * Kinds of server data, listed in declaration order, with lookup by exact constant name.
 */
package app.issue;

public enum ServerDataType {
  SERVER_INFO,
  SERVER_CONFIGURATION,
  PROJECTS,
  ISSUE_TYPES,
  PRIORITIES,
  RESOLUTIONS,
  STATUSES,
  CUSTOM_FIELDS,
  SAVED_FILTERS,
  COMPONENTS,
  VERSIONS,
  SECURITY_LEVELS,
  GROUPS_AND_PROJECT_ROLES,
  LABELS;

  public static ServerDataType[] allTypes() {
    // Returns the constants as an array in declaration order.
    return (ServerDataType[]) values().clone();
  }

  public static ServerDataType fromName(String name) {
    // Throws IllegalArgumentException for an unknown name, and the name must match the constant
    // exactly, so PROJECTS works but projects does not.
    return Enum.valueOf(ServerDataType.class, name);
  }
}
