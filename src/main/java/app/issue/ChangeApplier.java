/*
 * A change that writes itself into an attribute collector.
 */
package app.issue;

public interface ChangeApplier {
  void applyTo(AttributeCollector change);
}
