package app.issue;

/**
 * Keeps one value computed from a provider until cleared.
 */
class ViewStore implements StoreView {
  private Object value;

  /**
   * The kept value; computed by the provider on the first call after a clear.
   */
  public synchronized Object get(ValueProvider provider) {
    if (value == null)
      value = provider.getValue();
    return value;
  }

  public synchronized void clear() {
    value = null;
  }
}
