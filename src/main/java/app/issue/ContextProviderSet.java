/*
 * Holds a project context and a fixed list of two authenticating executors built from it: a SOAP
 * request factory followed by a session cookie handler.
 */
package app.issue;

import java.util.Arrays;
import java.util.List;

public class ContextProviderSet {
  private final ProjectContext context;
  private final List providers;

  public ContextProviderSet(ProjectContext context) {
    this.context = context;
    SoapRequestFactory requestFactory = new SoapRequestFactory(context);
    SessionCookieHandler sessionCookieHandler = new SessionCookieHandler(context);
    // Arrays.asList gives a fixed-size list, so callers of getProviders cannot add or remove
    // providers.
    providers = Arrays.asList(new AuthenticatingExecutor[] {requestFactory, sessionCookieHandler});
  }

  public ProjectContext getContext() {
    return context;
  }

  public List getProviders() {
    return providers;
  }
}
