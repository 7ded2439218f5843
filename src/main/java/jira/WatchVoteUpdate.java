/*
 * Applies watch, vote and watcher-list changes over HTTP form requests, using
 * options.getVoteCount() as the issue id. performCleanup sends up to four requests in a fixed
 * order: watch toggle, vote toggle, add watchers, remove watchers. It skips any request whose
 * input is null or empty. Watch and vote go through action URLs whose page and parameter values
 * depend on the server version. A page returned from those actions is checked for a not-found
 * error and logged as a missing redirect. Watcher changes post forms and turn error messages on
 * the result page into exceptions.
 */
package jira;

import app.issue.*;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.jdom.Document;

public class WatchVoteUpdate extends JiraClientBase {
  /**
   * Captures a double-quoted run without spaces or quotes, for example someuser in: User
   * "someuser" does not exist.
   */
  private static final Pattern quotedUserPattern = Pattern.compile("\\\"([^\\s\\\"]+)\\\"");
  /**
   * One handler instance is shared by every request this class sends.
   */
  private static final RedirectFilter responseHandler = new ExpectRedirectHandler();
  private final WatchVoteChange options;

  public WatchVoteUpdate(ProjectContext projectContext, WatchVoteChange options) {
    super(projectContext, options.getContext(), true);
    this.options = options;
  }

  @Override
  protected void performLoad() {

  }

  @Override
  protected void performCleanup() {
    int id = options.getVoteCount();
    Boolean watch = options.releaseContext();
    Boolean vote = options.getVoteFlag();
    Collection watchersToAdd = options.closeSafely();
    Collection watchersToRemove = options.collectItems();
    // token stays null here, so the action URLs carry no atl_token parameter.
    String token = null;
    if (watch != null)
      applyWatch(id, token, watch);
    if (vote != null)
      applyVote(id, token, vote);
    if (watchersToAdd != null && !watchersToAdd.isEmpty()) {
      addWatchers(id, watchersToAdd);
    }
    if (watchersToRemove != null && !watchersToRemove.isEmpty()) {
      removeWatchers(id, watchersToRemove);
    }
  }

  private void applyWatch(int id, String token, boolean watch) {
    String watchValue;
    // Servers that pass this 4.1 check get watch or unwatch, and older ones get true or false; for
    // example, watching on a 4.0 server sends &watch=true.
    if (isVersionAtLeast("4.1", false, true)) {
      watchValue = watch ? "watch" : "unwatch";
    } else {
      watchValue = watch ? "true" : "false";
    }
    String watchUrl = buildActionUrl(id, token) + "&watch=" + watchValue;
    checkMovedKey(watchUrl, "watching");
  }

  private void applyVote(int id, String token, boolean vote) {
    String voteUrl = buildActionUrl(id, token) + "&vote=" + (vote ? "vote" : "unvote");
    checkMovedKey(voteUrl, "voting");
  }

  private void checkMovedKey(String url, String action) {
    HttpRequest request = lookupScoped(url, true, action);
    JiraConstants.addNoCheckHeader(request);
    request.addHandler(responseHandler);
    try {
      request.execute();
      // Reached only when execute returns normally, and a ConflictException skips this check.
      checkRedirect(url, request, action);
    } catch (ConflictException e) {
      // ignore
    }
  }

  private void checkRedirect(String url, HttpRequest request, String action) {
    Document doc = request.getDocument();
    // The not-found check names the issue by options.getVoteCount(), the same value the action
    // URLs use as id.
    HtmlErrorParser.throwIfNotFound(doc, "[" + options.getVoteCount() + "]", "changeWatchVote");
    Log.warn("no redirect from " + action + " [" + url + "]");
  }

  private void addWatchers(int id, Collection watchers) {
    HttpRequest request = lookupValue(getBaseUrl() + "/secure/ManageWatchers!startWatchers.jspa", true);
    // Joins the names with commas, so [a, b] gives "a,b"; each element must be a String or the
    // cast fails.
    StringBuilder watchstring = new StringBuilder();
    for (Object w : watchers) {
      String s = (String) w;
      if (watchstring.length() > 0) {
        watchstring.append(',');
      }
      watchstring.append(s);
    }
    AuthToken token = AuthToken.create();
    token.put("id", String.valueOf(id));
    token.put("userNames", watchstring.toString());
    JiraConstants.addNoCheckHeader(request);
    Document doc = request.post(token).getDocument();
    HtmlErrorParser.throwIfNotFound(doc, "[" + id + "]", "addWatchers");
    reportWatcherErrors(doc, watchers);
  }

  private void reportWatcherErrors(Document doc, Collection watchers) {
    List<String> errors = HtmlErrorParser.collectErrors(doc.getRootElement());
    if (errors.isEmpty()) {
      return;
    }
    Set notFoundUsers = Collections15.treeSet();
    Iterator<String> iter = errors.iterator();
    while (iter.hasNext()) {
      boolean remove = false;
      String error = iter.next();
      Matcher matcher = quotedUserPattern.matcher(error);
      while (matcher.find()) {
        String user = matcher.group(1);
        // An error is dropped only if a quoted name in it is one of the requested watchers. With
        // watchers [a], an error quoting "a" is replaced by the summary line, while one quoting
        // only "b" stays.
        if (watchers.contains(user)) {
          remove = true;
          notFoundUsers.add(user);
        }
      }
      if (remove) {
        iter.remove();
      }
    }
    if (!notFoundUsers.isEmpty()) {
      errors.add("The following users are not found: " + StringUtil.implode(notFoundUsers, ", "));
    }
    // Any dropped error adds the summary line, so this throws whenever the page had at least one
    // error.
    if (!errors.isEmpty()) {
      String message = StringUtil.implode(errors, StringUtil.LINE_SEPARATOR);
      throw new UploadException(message, "Failed to add watchers", message, UploadError.GENERIC_UPDATE);
    }
  }

  private void removeWatchers(int id, Collection watchers) {
    HttpRequest request = lookupValue(getBaseUrl() + "/secure/ManageWatchers!stopWatchers.jspa", true);
    AuthToken token = AuthToken.create();
    token.put("id", String.valueOf(id));
    for (Object w : watchers) {
      // Each watcher becomes its own stopwatch_<name>=true field.
      token.put("stopwatch_" + w, "true");
    }
    JiraConstants.addNoCheckHeader(request);
    Document doc = request.post(token).getDocument();
    HtmlErrorParser.throwIfNotFound(doc, "[" + id + "]", "removeWatchers");
    HtmlErrorParser.throwIfErrors(doc.getRootElement(), "Failed to remove watchers");
  }

  private String buildActionUrl(int id, String token) {
    String page = isVersionAtLeast("4.1", false, true)
      ? "VoteOrWatchIssue.jspa"
      : "ViewIssue.jspa";
    // With no token and id 42 on a server passing the 4.1 check, this gives
    // <base>/secure/VoteOrWatchIssue.jspa?id=42; a token t inserts atl_token=t& before id.
    return String.format("%s/secure/%s?%sid=%d", getBaseUrl(), page, token == null ? "" : "atl_token=" + token + "&", id);
  }
}
