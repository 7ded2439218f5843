/*
 * Client settings for one server: the base URL, credentials, user agent text, remote settings and
 * a default d/MMM/yy US date format. isActive is true only with non-empty credentials, and
 * getStateStorage creates a store when none is found.
 */
package app.issue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.almworks.util.Log;

public class ProjectContext extends TypedValueCache {
  private static final String DATE_PATTERN = "d/MMM/yy";

  public ProjectContext(String baseUrl, Credentials credentials, RemoteSettings remoteSettings, String appDescription) {
    ClientKeys.baseUrlKey.putTo(values, baseUrl);
    ClientKeys.authKey.putTo(values, credentials);
    ClientKeys.userAgentKey.putTo(values, appDescription);
    // A null remoteSettings is replaced, so the constructor always stores a value under the state
    // storage key.
    if (remoteSettings == null) remoteSettings = new RemoteSettings();
    ClientKeys.stateStorageKey.putTo(values, remoteSettings);
    put(ClientKeys.defaultDateFormatKey, new DateFormatWrapper(new SimpleDateFormat(DATE_PATTERN, Locale.US)));
  }

  public boolean isActive() {
    Credentials auth = (Credentials) ClientKeys.authKey.getFrom(values);
    return auth != null && !auth.isEmpty();
  }

  public RemoteSettings getStateStorage() {
    RemoteSettings store = (RemoteSettings) get(ClientKeys.stateStorageKey);
    if (store == null) {
      // Missing storage fails under assertions. With assertions off, it is logged and a new store
      // is put back, so later calls get that same store.
      assert false : this;
      Log.warn(this + ": no state storage");
      store = new RemoteSettings();
      put(ClientKeys.stateStorageKey, store);
    }
    return store;
  }
}
