package app.issue;

/**
 * The kind of editor a field context makes; VIEW shows the value without editing it.
 */
public enum EditorKind {
  VIEW
}
