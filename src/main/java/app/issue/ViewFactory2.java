/*
 * Single-method contract that turns a pointer object and context holder into an artifact value.
 */
package app.issue;

public interface ViewFactory2 {
  ArtifactValue createBinding(Object pointer, ContextHolder cx);
}
