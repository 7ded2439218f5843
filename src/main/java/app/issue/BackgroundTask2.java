/*
 * Runs a remote request as a sequence of tasks, each paired with the AuthenticatingExecutor that
 * produced it. execute works once. It collects (executor, task) pairs from every provider, then
 * runs them in order while shouldContinue allows and scales progress across them. It collects
 * ordinary AuthExceptions, decides whether the run succeeded, and rethrows the first failure
 * through onError. The finally block always calls onFinish, finishes the progress sink, disposes
 * the lifecycle and releases the lazily created HTTP output. Subclasses hook in through onStart,
 * onFinish, onError and shouldContinue, and read results after checkExecuted.
 */
package app.issue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.detach.Lifecycle;

public abstract class BackgroundTask2 {
  protected final ContextProviderSet request;
  private final AbortGuard listeners;
  private final ProgressSink progressReporter;
  final Lifecycle lifecycle = new Lifecycle();
  private boolean succeeded = false;
  private boolean executed = false;
  /**
   * Progress only grows; setProgress keeps the maximum seen, clamped to the range 0 to 1.
   */
  private float progress = 0;
  private Map properties;
  /**
   * Set from the number of collected items; it stays 0 until execute runs, so earlier progress
   * values are used unscaled.
   */
  private int total;
  private int processed = 0;

  private final SoapMethod service;

  protected BackgroundTask2(SoapMethod service, ContextProviderSet request,
                           ContentSource condition) {
    this(service, request, null, condition);
  }

  protected BackgroundTask2(SoapMethod service, ContextProviderSet request, ProgressSink progressReporter,
    ContentSource context)
  {
    this.service = service;
    this.request = request;
    this.progressReporter = progressReporter;
    this.listeners = new AbortGuard(context);
    init();
  }

  private void init() {
    ProjectContext vs = request.getContext();
    ContentSource condition = listeners.getCondition();
    // Registers a factory instead of an object, so the HTTP output is created only if some task
    // asks for it; releaseContext frees it only in that case.
    listeners.setSupplier(ClientKeys.httpKey, new OutputFactory(this, vs, condition));
  }

  public SoapMethod getService() {
    return service;
  }

  public void setProgress(float v, String label) {
    if(progressReporter != null) {
      float ref = v;
      // progress of the current item is scaled into the share of all items
      if(total > 0) {
        float percent = (1F / total);
        // Example with 4 items: with 1 already processed and the current item at 0.5, progress is
        // 0.25 × 1.5 = 0.375.
        ref = percent * (processed + v);
      }

      progress = Math.max(progress, ref);
      progress = Math.max(0F, Math.min(1F, progress));
      progressReporter.setProgress(progress, label);
    }
  }

  public final void execute() {
    Bootstrap.ensureStarted();
    // A second call does nothing, even if the first run failed.
    if(executed)
      return;
    executed = true;

    // Items are collected before onStart and outside the try block, so an empty request throws
    // straight to the caller.
    List pairs = collectItems();
    total = pairs.size();

    List exceptions = Collections15.arrayList();
    onStart();
    try {
      runItems(pairs, exceptions);
      // A run stopped by checkContinue counts as successful even when exceptions were collected;
      // otherwise it succeeds only with none.
      succeeded = !checkContinue() || exceptions.isEmpty();
      logResults(exceptions, succeeded);
      if(!succeeded)
        ExceptionUtils.throwFirst(exceptions);
    } catch(AuthException e) {
      handleFailure(e);
    } finally {
      closeSafely();
      lifecycle.dispose();
      releaseContext();
    }
  }

  private void releaseContext() {
    Output output = (Output) listeners.getCached(ClientKeys.httpKey);
    if(output != null) {
      output.release();
    }
    listeners.clear();
  }

  private void closeSafely() {
    try {
      onFinish();
      if(progressReporter != null) {
        progressReporter.finish();
      }
    } catch(AuthException e) {
      // do nothing
    } catch (Exception e) {
      Log.error(e);
    }
  }

  private void handleFailure(AuthException e) {
    try {
      // An AuthException raised by onError replaces the original one. Any other exception from the
      // handler is only logged, and the original is rethrown.
      onError(e);
    } catch(AuthException e1) {
      throw e1;
    } catch(Exception e1) {
      Log.error(e1);
    }
    throw e;
  }

  private void runItems(List pairs, List exceptions) {
    for(Iterator j = pairs.iterator(); j.hasNext();) {
      if(!shouldContinue())
        break;
      ComponentPair rp = (ComponentPair) j.next();
      AuthenticatingExecutor pr = (AuthenticatingExecutor) rp.getFirst();
      AbstractRemoteTask job = (AbstractRemoteTask) rp.getSecond();
      try {
        pr.performAuthenticated(job);
      } catch(AuthException e1) {
        // An abort ends the whole run at once instead of being collected with the other failures.
        if((Object) e1 instanceof AbortedException)
          throw e1;
        exceptions.add(e1);
      } finally {
        // Reporting 1 before processed is incremented marks the item as done: with 4 items,
        // finishing the second gives (1+1)/4 = 0.5.
        setProgress(1F, null);
        processed ++;
      }
    }
  }

  private List collectItems() {
    List providers = request.getProviders();
    List resultItems = Collections15.arrayList();

    for(Iterator i = providers.iterator(); i.hasNext();) {
      AuthenticatingExecutor p = (AuthenticatingExecutor) i.next();
      List pageItems = p.getExecutors(this);
      if(pageItems != null) {
        for(Iterator j = pageItems.iterator(); j.hasNext();) {
          AbstractRemoteTask ai = (AbstractRemoteTask) j.next();
          resultItems.add(ComponentPair.create(p, ai));
        }
      }
    }

    // A request whose providers offer no tasks needs credentials when the context is inactive;
    // otherwise it is not supported.
    if(resultItems.size() == 0) {
      boolean auth = request.getContext().isActive();
      if(!auth)
        throw new CredentialsRequiredException();
      throw new CompatibilityException("Unsupported Request", this + " is not supported");
    }
    return resultItems;
  }

  private void logResults(List exceptions, boolean success) {
    if(exceptions != null) {
      for(Iterator l = exceptions.iterator(); l.hasNext();) {
        AuthException e = (AuthException) l.next();
        Log.debug(this + " " + (success ? "successful" : "failed") + " with exception", e);
      }
    }
  }

  protected void onStart() {
  }

  protected void onFinish() {
  }

  protected void onError(AuthException e) {
  }

  protected boolean shouldContinue() {
    return true;
  }

  protected boolean checkContinue() {
    return shouldContinue();
  }

  public boolean isSucceeded() {
    return succeeded;
  }

  protected void checkExecuted() {
    // Subclasses call this before reading results; it throws unless the task ran and succeeded.
    if(!executed)
      throw new CompatibilityException(this + " not executed");
    if(!succeeded)
      throw new CompatibilityException(this + " failed");
  }

  public void putProperty(Object k, Object v) {
    Map map = properties;
    // The property map is created on the first put, and getProperty returns null until then.
    if(map == null)
      properties = map = new HashMap();
    map.put(k, v);
  }

  public Object getProperty(Object k) {
    Map map = properties;
    return map == null ? null : map.get(k);
  }

  public AbortGuard getContext() {
    return listeners;
  }

  public ContextProviderSet getRequest() {
    return request;
  }

  protected ProjectContext getRequestState() {
    return getRequest().getContext();
  }

  public String getRequestKey() {
    Credentials ac = (Credentials) getRequestState().get(ClientKeys.authKey);
    // Anonymous or missing credentials give null instead of a user name.
    return ac != null && !ac.isAnonymous() ? ac.getUserName() : null;
  }
}
