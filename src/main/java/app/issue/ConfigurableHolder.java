package app.issue;

/**
 * A provider holder whose provider can be replaced by a configured delegate, which then serves in
 * its place.
 */
public interface ConfigurableHolder extends ProviderHolder {
  Provider getDelegate();
}
