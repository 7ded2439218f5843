package app.issue;

/**
 * Takes the presentation of an action, one property at a time, into an action's presentation
 * context.
 */
public class OptionSink {
  private final PresentationContext context;

  public OptionSink(PresentationContext context) {
    this.context = context;
  }

  public PresentationContext getContext() {
    return context;
  }

  public void onChange(String key, Object value) {
    context.putPresentationProperty(key, value);
  }
}
