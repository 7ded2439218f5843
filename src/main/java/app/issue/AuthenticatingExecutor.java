package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Runs remote tasks behind a login. Logins from executors sharing one state storage take turns
 * through a lock object kept in that storage.
 */
public abstract class AuthenticatingExecutor {
  private static final TypedKey handlerAskedKey = TypedKey.create("HANDLER_ASKED");
  private static final TypedKey authLockKey = TypedKey.create("AUTH_LOCK");
  private static final TypedKey failedAuthKey = TypedKey.create("FAILED_AUTH");
  private static final TypedKey failedAuthCountKey = TypedKey.create("FAILED_AUTH_COUNT");
  /**
   * The credentials typed last in the prompt: the tasks that waited for it log in with them.
   */
  private static final TypedKey typedAuthKey = TypedKey.create("TYPED_AUTH");
  /**
   * How long to wait for another authentication before taking over the lock.
   */
  private static final long AUTH_LOCK_TIMEOUT_MS = 30 * 1000;

  protected final ProjectContext context;

  public AuthenticatingExecutor(ProjectContext context) {
    this.context = context;
  }

  public final void performAuthenticated(AbstractRemoteTask task) {
    // The first pass authenticates without forcing a login. If the task then fails with an error
    // shouldRetry accepts, it logs in again.
    task.reset();
    tryExecute(task, false);
    task.reset();
    // The one-element array lets shouldRetry carry the previous error from one attempt to the
    // next.
    AuthException lastError[] = {null};
    try {
      task.execute();
    } catch (AuthException e) {
      if (shouldRetry(e, lastError)) {
        Log.debug(e.getMessage());
        retryWithAuth(task, lastError);
      } else
        throw e;
    }
    // Reached only after a successful execute; any exception skips it.
    onExecuted(task);
  }

  protected void onExecuted(AbstractRemoteTask task) {
  }

  /**
   * Decides whether another attempt makes sense; the error is remembered as the previous one.
   */
  private boolean shouldRetry(AuthException e, AuthException[] prevHolder) {
    // The finally block records e as the previous error on every path, including early returns.
    try {
      if (e instanceof ErrorMessageException) {
        // retry if the error message is different
        AuthException prev = prevHolder[0];
        // The same message twice in a row stops retrying, which keeps retryLoop from spinning.
        if (!(prev instanceof ErrorMessageException)) // retry if the previous failure was of another kind
          return true;
        String lastMessage = ((ErrorMessageException) prev).getText();
        return !Util.equals(((ErrorMessageException) e).getText(), lastMessage);
      }
      if (e instanceof CredentialsRequiredException) {
        return true;
      } else if (e instanceof CaptchaLoginException) {
        // don't retry
        return false;
      } else if (e instanceof AuthenticationException) {
        // retry if the previous failure was of another kind
        return !(prevHolder[0] instanceof AuthenticationException);
      } else {
        Throwable cause = e.getCause();
        // Other errors are retried only when their cause is a SettingsProvider holding a
        // SettingsHolder.
        if (cause instanceof SettingsProvider) {
          if (((SettingsProvider) cause).getSettings() instanceof SettingsHolder) {
            return true;
          }
        }
        return false;
      }
    } finally {
      prevHolder[0] = e;
    }
  }

  private void retryWithAuth(AbstractRemoteTask task, AuthException[] lastError) {
    // With GARBLE_ENABLED it retries until shouldRetry refuses; otherwise it makes exactly one
    // more attempt.
    if (AuthCookieGarbler.GARBLE_ENABLED) {
      retryLoop(task, lastError);
    } else {
      executeOnce(task);
    }
  }

  /**
   * Logs in again and runs the task once; any failure goes to the caller.
   */
  private void executeOnce(AbstractRemoteTask task) {
    task.reset();
    login();
    tryExecute(task, true);
    task.execute();
  }

  private void retryLoop(AbstractRemoteTask task, AuthException[] lastError) {
    // Ends only on success or on an error shouldRetry rejects.
    while (true) {
      task.reset();
      login();
      tryExecute(task, true);
      try {
        task.execute();
        return;
      } catch (AuthException e) {
        if (shouldRetry(e, lastError))
          Log.debug(e.getMessage());
        else
          throw e;
      }
    }
  }

  private void tryExecute(AbstractRemoteTask task, boolean forceLogin) {
    try {
      AbortGuard session = task.getSession();
      // Failures throw only for persistent tasks or forced logins; otherwise the session is handed
      // on as unauthenticated.
      boolean abortableAuth = task.isPersistent() || forceLogin;
      boolean proceed = context.isActive();
      if (proceed) {
        boolean batchLogin = task.isBatchable() && !forceLogin;
        // the session is checked in any case
        boolean login = batchLogin | !isSessionValid(session);
        if (login) {
          Object lock = acquireAuthLock();
          try {
            while (proceed) {
              try {
                // Batch logins check for previously failed credentials too, as the server counts each refusal.
                checkFailedAuth();
                logAuthUser();
                authenticate(session);
                break;
              } catch (AuthException e) {
                if (isAuthFailure(e)) {
                  if (!abortableAuth) {
                    // remember the refused auth: checkFailedAuth refuses it here, so the server counts it
                    // once and does not lock the account before the user is asked
                    getSessionStore().put(failedAuthKey, context.get(ClientKeys.authKey));
                    proceed = false;
                    break;
                  } else if (promptCredentials(e)) {
                    proceed = context.isActive();
                    continue;
                  }
                  throw e;
                } else {
                  if (abortableAuth) {
                    throw e;
                  } else {
                    Log.warn("authentication failed", e);
                    proceed = false;
                    break;
                  }
                }
              }
            }
          } finally {
            // The lock is released on every path so waiters are never left blocked.
            releaseAuthLock(lock);
          }
        }
      }

      if (proceed) {
        onAuthenticatedSession(session);
      } else {
        onUnauthenticatedSession(session);
      }
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  private void logAuthUser() {
    Credentials auth = (Credentials) context.get(ClientKeys.authKey);
    if (auth != null)
      Log.debug("authenticating for user " + auth.getUserName());
  }

  private void releaseAuthLock(Object lock) {
    // The slot is cleared before notifying, so woken waiters find it free.
    getSessionStore().put(authLockKey, null);
    if (lock != null) {
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  private Object acquireAuthLock() throws InterruptedException {
    // Example: a call starting at t takes the lock over if it is still held at t + 30,000 ms.
    long timeLimit = System.currentTimeMillis() + AUTH_LOCK_TIMEOUT_MS;
    while (true) {
      Object lock;
      // Check and put happen under the store's monitor, so two callers cannot both take a free
      // slot.
      synchronized (getSessionStore()) {
        lock = getSessionStore().get(authLockKey);
        if (lock == null) {
          lock = new Object();
          getSessionStore().put(authLockKey, lock);
          // lock is acquired
          return lock;
        }
      }

      assert lock != null;
      long now = System.currentTimeMillis();
      Boolean handlerAsked = (Boolean)getSessionStore().get(handlerAskedKey);
      // While a user prompt is open, the deadline keeps moving 30,000 ms ahead, so a slow answer
      // is never overridden.
      if (handlerAsked != null && handlerAsked) {
        // if waiting for user's answer, don't abort until a stable timeout is reached
        timeLimit = now + AUTH_LOCK_TIMEOUT_MS;
      } else {
        if (now > timeLimit) {
          synchronized (getSessionStore()) {
            if (getSessionStore().get(authLockKey) == lock) {
              Log.warn("jira auth lock timeout");
              lock = new Object();
              getSessionStore().put(authLockKey, lock);
              // forcefully acquired
              return lock;
            }
          }
          // another caller took the slot: give it a full timeout
          timeLimit = now + AUTH_LOCK_TIMEOUT_MS;
          continue;
        }
      }
      synchronized (lock) {
        // Each wait lasts at most 500 ms, so the slot and deadline are rechecked even without a
        // notify.
        lock.wait(500L);
      }
    }
  }

  private RemoteSettings getSessionStore() {
    return context.getStateStorage();
  }

  private boolean isAuthFailure(AuthException e) {
    return e instanceof LoginFailedException ||
      e instanceof AuthenticationException ||
      e instanceof ErrorMessageException;
  }

  private void checkFailedAuth() {
    Credentials typed = (Credentials)getSessionStore().get(typedAuthKey);
    // a task of a client made before the prompt's answer logs in with the answer too
    if (typed != null && !typed.isEmpty())
      context.put(ClientKeys.authKey, typed);
    Credentials auth = (Credentials)context.get(ClientKeys.authKey);
    Credentials failed = (Credentials)getSessionStore().get(failedAuthKey);
    // Credentials that already failed are rejected at once, without contacting the server.
    if (auth != null && auth.equals(failed)) {
      Integer count = (Integer)getSessionStore().get(failedAuthCountKey);
      // The count shown goes 2, 3, 4, ...: a missing or below-2 value gives 2, and 2 gives 3.
      int inc = count != null && count >= 2 ? count + 1 : 2;
      getSessionStore().put(failedAuthCountKey, inc);
      throw new LoginFailedException("Incorrect username/password (" + inc + ") or CAPTCHA problem");
    }
  }

  private boolean promptCredentials(AuthException error) {
    Credentials auth = (Credentials)context.get(ClientKeys.authKey);
    if (auth == null || auth.isAnonymous()) {
      assert false : this + " " + auth;
      return false;
    }
    // remember auth that we tried last
    getSessionStore().put(failedAuthKey, auth);
    TextMatcher handler = (TextMatcher) context.get(ClientKeys.jiraAuthFailedHandlerKey);
    boolean retry = false;
    if (handler != null) {
      StringBuffer username = new StringBuffer(Util.NN(auth.getUserName()));
      StringBuffer password = new StringBuffer(Util.NN(auth.getPassword()));
      boolean[] storeHolder = new boolean[]{false};
      // Set while the handler runs so other callers waiting for the lock keep extending their
      // deadline. It is cleared in finally.
      getSessionStore().put(handlerAskedKey, true);
      try {
        retry = handler.matches(username, password, storeHolder, error);
      } finally {
        getSessionStore().put(handlerAskedKey, null);
      }
      if (retry) {
        Credentials newAuth = new Credentials(storeHolder[0], username.toString(), password.toString());
        context.put(ClientKeys.authKey, newAuth);
        getSessionStore().put(typedAuthKey, newAuth);
        // If the same credentials are entered again, the failed marker is cleared so they get
        // another real attempt.
        if (newAuth.equals(auth)) {
          getSessionStore().put(failedAuthKey, null);
        }
      }
    }
    return retry;
  }

  /**
   * True while the credentials prompt of the logins that share the store is open.
   */
  static boolean isPrompting(RemoteSettings store) {
    return store.get(handlerAskedKey) != null;
  }

  protected void onUnauthenticatedSession(AbortGuard session) {
  }

  protected void onAuthenticatedSession(AbortGuard session) {
  }

  protected abstract boolean isSessionValid(AbortGuard session);

  protected abstract void authenticate(AbortGuard session);

  protected abstract void login();

  protected abstract AbstractRemoteTask createExecutor(BackgroundTask2 task2);

  public List getExecutors(BackgroundTask2 task2) {
    AbstractRemoteTask task = createExecutor(task2);
    if (task == null)
      return null;
    // Null when no task is created; otherwise a one-element list.
    return Collections.singletonList(task);
  }
}
