package app.issue;

/**
 * A binding that is configured with the view it updates and the settings it reads.
 */
public interface ConfigurableBinding {
  void configure(UpdatableView view, LinkSource source);
}
