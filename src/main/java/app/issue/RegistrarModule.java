package app.issue;

/**
 * A part of the program that registers its components with the program's container at start.
 */
public interface RegistrarModule {
  void registerAll(ComponentContainer registry);
}
