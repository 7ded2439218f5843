/*
 * Stores the value through the delegate, then counts stores per sink in the owner's counter, and
 * always reports success.
 */
package app.issue;

class CountingListener extends DelegatingValueHandler {
  final SecurityLevelField owner;

  public CountingListener(SecurityLevelField owner) {
    super(owner.displayColumn);
    this.owner = owner;
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink into, Object value, IssueProvider baseline) {
    super.storeFieldsObject(into, value, baseline);
    if (into.hasBase()) {
      Integer oldValue = (Integer) owner.counter.get(into.getBase());
      // One more than the base's count, or 1 when the base has none, e.g. base 3 gives 4; the
      // result is stored under the sink, not the base.
      Integer newValue = oldValue == null ? 1 : oldValue + 1;
      owner.counter.put(into, newValue);
    }
    return true;
  }
}
