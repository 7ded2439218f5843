package app.issue;

import java.util.concurrent.Executor;

import org.almworks.util.detach.Lifespan;

/**
 * A ChangeSignal as a ChangeSource: it refreshes every listener added while its lifespan lasts,
 * each time fireChanged is called.
 */
public class ChangeNotifier extends ChangeSignal implements ChangeSource {
  /**
   * Like addListener, but the listener is refreshed on the executor.
   */
  public void register(Lifespan life, Executor executor, Refreshable listener) {
    addListener(life, executor, listener);
  }
}
