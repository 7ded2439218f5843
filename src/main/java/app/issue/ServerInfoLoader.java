/*
 * Loads the project list and the server info for a connection in the background and reports them
 * to an editor view. run fetches both data types through a proxy of this loader, and onEvent
 * routes each group to handleProjects or handleServerInfo. Projects are published through the
 * projects Ordering and also counted. After the fetch, if any projects arrived, the count is
 * shown, and an unauthenticated loader is connection-tested with a hint shown on failure. The
 * finally block hands any caught AuthException to a ConnectionTestFinisher on the background
 * executor. stop sets the flag that the fetch receives.
 */
package app.issue;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class ServerInfoLoader extends ServerDataAdapter implements Runnable {
  private final JiraClient loader;
  private final StopFlag stopFlag = new StopFlag();
  final Ordering projects = Ordering.create(true);
  boolean hasProjects = false;
  private int projectCount = 0;
  final ListenerRef listenerRef;
  private final Lifespan lifespan;

  public ServerInfoLoader(JiraClient loader, IssueEditorView listener, Lifespan lifespan) {
    // The view is reached through a thread proxy bound to the background executor and held by a
    // ListenerRef. get can return null, and each caller checks for it.
    listenerRef = new ListenerRef(ThreadProxies.lookup(listener, IssueEditorView.class, BackgroundExecutor.EXECUTOR));
    this.loader = loader;
    this.lifespan = lifespan;
    // Projects start as null until a projects group arrives, and a ConnectionDetacher is tied to
    // the lifespan.
    projects.setValue(null);
    this.lifespan.add(new ConnectionDetacher(this));
  }

  public ContentSource getProjects() {
    return projects;
  }

  @Override
  public void onEvent(ProjectGroup group) {
    ServerDataType type = group.getAnchor();
    // Groups with any other anchor type are ignored.
    if (type == ServerDataType.PROJECTS) {
      handleProjects(group.getEntries());
    } else if (type == ServerDataType.SERVER_INFO) {
      handleServerInfo(group.getEntries());
    }
  }

  private void handleServerInfo(List list) {
    // Only a single server-info record is handled; an empty or multi-record list shows nothing.
    if (list.size() == 1) {
      IssueEditorView view = (IssueEditorView) listenerRef.get();
      if (view != null) {
        FieldValues item = (FieldValues) list.get(0);
        String version = buildVersionString(item);
        // With no version, edition or build the string is empty and no connected message is shown.
        if (version.length() > 0)
          view.showMessage(false, "Connected to JIRA " + version, null);
        int buildNumber = Util.toInt((String) item.get(ServerInfoKeys.buildNumber), -1);
        // The compatibility warning fires only for build numbers from 1 to 95.
        if (buildNumber > 0 && buildNumber < 96) {
          view.showMessage(true, "Compatibility warning: only JIRA 3.3 and later are supported.",
            "<html><body>JIRA Client supports only JIRA 3.3 and later versions.<br><br>You can try to work with an older version of JIRA from JIRA Client at your own risk.");
        }
        if (view.isEditable())
          view.showMessage(false, "User account is not specified. No changes to issues are allowed in anonymous mode.", null);
      }
    }
  }

  private void handleProjects(List list) {
    List list1 = Collections15.arrayList();
    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      FieldValues item = (FieldValues) iterator.next();
      NamedOption option = NamedOption.fromRecord(item);
      // Records that fromRecord turns into null are dropped.
      if (option != null)
        list1.add(option);
    }
    // Each group replaces the published list, while projectCount adds up across groups. Groups of
    // 3 then 2 report 5, while the list holds the last 2.
    projects.setValue(list1);
    projectCount += list1.size();
    // Any projects group sets the flag, even an empty one.
    if (!hasProjects) {
      hasProjects = true;
    }
  }

  private String buildVersionString(FieldValues item) {
    String version = (String) item.get(ServerInfoKeys.serverVersion);
    String edition = (String) item.get(ServerInfoKeys.edition);
    String build = (String) item.get(ServerInfoKeys.buildNumber);
    StringBuffer ver = new StringBuffer();
    // Present parts are joined by single spaces. Example: version "5.0", no edition and build
    // "123" give "5.0 Build #123".
    if (version != null)
      ver.append(version);
    if (edition != null) {
      if (ver.length() > 0)
        ver.append(' ');
      ver.append(edition).append(" Edition");
    }
    if (build != null) {
      if (ver.length() > 0)
        ver.append(' ');
      ver.append("Build #").append(build);
    }
    return ver.toString();
  }

  @Override
  public void run() {
    AuthException error = null;
    try {
      try {
        ServerDataListener manager = (ServerDataListener) ThreadProxies.lookup(this, ServerDataListener.class, BackgroundExecutor.EXECUTOR);
        loader.fetchFilteredIssues(manager, null, stopFlag, null, ServerDataType.PROJECTS, ServerDataType.SERVER_INFO);
      } catch (AuthException e) {
        // The AuthException is caught so the project report still runs, and the error is passed on
        // to the finisher.
        error = e;
      }
      // The count and the remote-API check happen only if a projects group has been handled by
      // this point.
      if (hasProjects) {
        reportProjectCount(projectCount);
        if (!loader.isAuthenticated()) {
          boolean testOk;
          try {
            testOk = loader.testConnection((ContentSource) null);
          } catch (AuthException e1) {
            // An AuthException during the test counts as a failed test.
            testOk = false;
          }
          if (!testOk) {
            IssueEditorView listener = (IssueEditorView) listenerRef.get();
            if (listener != null) {
              listener.showMessage(true, "Hint: Enable JIRA remote API.", RemoteApiMonitor.describeDefault());
            }
          }
        }
      }
    } finally {
      // Runs on normal exit and after any exception. error is null unless the fetch threw an
      // AuthException.
      BackgroundExecutor.EXECUTOR.execute(new ConnectionTestFinisher(this, error));
    }
  }

  private void reportProjectCount(int projectCount) {
    IssueEditorView listener = (IssueEditorView) listenerRef.get();
    if (listener != null) {
      listener.showMessage(false, "Accessible projects: " + projectCount, null);
    }
  }

  void handleError(AuthException error) {
    try {
      // A null error does nothing. The branches are tested in order and the first match wins; root
      // is the cause's own cause. Example: a 404 HttpStatusException that matches none of the
      // earlier branches shows the not-found message with the error's details.
      if (error == null) return;
      Throwable cause = error.getCause();
      Throwable root = cause == null ? null : cause.getCause();
      int statusCode = error instanceof HttpStatusException ? ((HttpStatusException) error).getStatusCode() : 0;
      if (error instanceof ConnectionAbortedException) {
        // An aborted connection always clears the projects, but shows a message only when its
        // cause is a UserMessageException.
        if (cause instanceof UserMessageException) {
          projects.setValue(null);
          notifyUser(cause.getMessage(), null);
        } else
          projects.setValue(null);
      } else if (error instanceof PrivateModeException) {
        notifyUser("JIRA seems to be in private mode. Anonymous access is not allowed.", null);
      } else if (error instanceof LoginFailedException) {
        notifyUser("Cannot login to JIRA. Please check username and password.", null);
      } else if (root instanceof UnknownHostException) {
        notifyUser("<html><body>Cannot find host <b>" + root.getMessage() + "</b>. Please check URL.", null);
      } else if (statusCode == 404) {
        notifyUser("JIRA server has not been found at the specified address. Please check URL.", error.getDetails());
      } else if (statusCode == 503) {
        notifyUser("Service unavailable (proxy server cannot connect to host?)", error.getDetails());
      } else if (root instanceof ConnectException) {
        notifyUser("Cannot connect to remote server.", "<html><body>Cannot connect to remote server:<br>" + root);
      } else {
        notifyUser(error.getSummary(), error.getDetails());
      }
    } catch (Exception e) {
      // Failures while reporting are logged and not propagated.
      Log.error(e);
    }
  }

  private void notifyUser(String headline, String details) {
    IssueEditorView listener = (IssueEditorView) listenerRef.get();
    if (listener != null) {
      listener.showMessage(true, headline, details);
    }
  }

  public void stop() {
    // Sets the stop flag that run hands to fetchFilteredIssues.
    stopFlag.set(true);
  }
}
