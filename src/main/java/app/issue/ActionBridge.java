package app.issue;

import java.util.Iterator;
import java.util.Map;

/**
 * Shows one action's presentation through another's: the action is updated in the context of the
 * sink, and each property that it gets there is handed to the sink.
 */
public final class ActionBridge {
  private ActionBridge() {
  }

  public static void connect(IssueAction action, OptionSink sink) {
    PresentationContext context = sink.getContext();
    PresentationContext bridged =
      new PresentationContext(context.getComponent(), context.getLabel(), context.getSources(), action.getDefaultPresentation());
    action.update(bridged);
    for (Iterator ii = bridged.getPresentation().entrySet().iterator(); ii.hasNext();) {
      Map.Entry entry = (Map.Entry) ii.next();
      sink.onChange((String) entry.getKey(), entry.getValue());
    }
  }
}
