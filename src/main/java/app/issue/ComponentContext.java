package app.issue;

/**
 * Gives the components of the program by their role.
 */
public interface ComponentContext {
  Object getComponent(Object role);
}
