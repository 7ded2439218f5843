/*
 * Passes only NAME changes on to the base sink and ignores every other key.
 */
package app.issue;

class FilteredOptionSink extends OptionSink {
  final ResolveAsDuplicateAction target;

  FilteredOptionSink(ResolveAsDuplicateAction target, PresentationContext context) {
    super(context);
    this.target = target;
  }

  @Override
  public void onChange(String key, Object value) {
    if (ActionTextKey.NAME.equals(key))
      super.onChange(key, value);
  }
}
