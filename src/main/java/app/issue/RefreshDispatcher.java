package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Tells the listeners of each type of refresh when such a refresh is asked for.
 */
public class RefreshDispatcher {
  private final Map signals = Collections15.hashMap();

  private synchronized ChangeSignal getSignal(RefreshType type) {
    ChangeSignal signal = (ChangeSignal) signals.get(type);
    if (signal == null) {
      signal = new ChangeSignal();
      signals.put(type, signal);
    }
    return signal;
  }

  public void addListener(RefreshType type, Refreshable listener) {
    getSignal(type).addPermanentListener(listener);
  }

  /**
   * The listeners of each type are told in the order of the types.
   */
  public void dispatch(RefreshType... types) {
    for (int i = 0; i < types.length; i++)
      getSignal(types[i]).fireChanged();
  }
}
