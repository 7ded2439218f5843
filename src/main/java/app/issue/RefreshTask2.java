/*
 * Sends each of its triggers (run, refresh and a settings change) to the monitor's refresh; the
 * settings-change arguments are not read.
 */
package app.issue;

class RefreshTask2 implements Runnable, Refreshable, SettingsListener {
  final RemoteApiMonitor target;

  RefreshTask2(RemoteApiMonitor target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.refresh();
  }

  @Override
  public void refresh() {
    run();
  }

  public void onChange(Connection selection, ConfigStore old, ConfigStore values) {
    run();
  }
}
