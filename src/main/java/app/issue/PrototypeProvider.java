package app.issue;

/**
 * Gives the prototype item that new issues are made from.
 */
public interface PrototypeProvider {
  Artifact createPrototype();
}
