/*
 * Reads an issue's HTML pages and stores watch, vote and comment-permission data in a
 * UserPrefsUpdate. performCleanup fetches the issue page first. It derives the watcher count and
 * the watch and vote state from that page's links, then fetches the watcher and voter pages to get
 * the user lists. The order of calls matters: findWatcherCount sets watcherLinkFound, which
 * parseUserList checks before making any request. The watcher-list parse also sets
 * autoWatchEnabled before that value is stored. Comment edit and delete permissions are read last,
 * from the comment blocks. performLoad does nothing.
 */
package app.issue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.ArrayUtil;
import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Loads watch and vote information of an issue: watcher count, watch and vote state, watcher and voter lists,
 * whether watching can be started, and comment edit/delete permissions.
 */
public class IssueWatchInfoLoader extends JiraClientBase {
  /**
   * Group 1 is the still URL-encoded user name from a profile link; parseUserList decodes it.
   */
  private static final Pattern profileLinkPattern = Pattern.compile("\\/ViewProfile\\.jspa\\?name\\=([^\\&]+)");

  /**
   * Both link forms share a layout: group 1 is the numeric issue id and group 2 the vote action.
   * The optional token part lets the second form match whether or not the token is present.
   */
  private static final Pattern[] voteLinkPatterns = new Pattern[] {
    Pattern.compile("\\/secure\\/ViewIssue\\.jspa\\?id=(\\d+)\\&vote\\=(vote|unvote)"),
    Pattern.compile("\\/secure\\/VoteOrWatchIssue\\.jspa\\?(?:atl_token=[a-zA-Z0-9_-]+\\&)?id\\=(\\d+)\\&vote\\=(vote|unvote)"),
  };

  /**
   * Same group layout as the vote patterns; the second form also accepts the action words watch
   * and unwatch.
   */
  private static final Pattern[] watchLinkPatterns = new Pattern[] {
    Pattern.compile("\\/secure\\/ViewIssue\\.jspa\\?id\\=(\\d+)\\&watch\\=(true|false)"),
    Pattern.compile("\\/secure\\/VoteOrWatchIssue\\.jspa\\?(?:atl_token=[a-zA-Z0-9_-]+\\&)?id\\=(\\d+)\\&watch\\=(true|false|watch|unwatch)"),
  };

  /**
   * Comment block ids of the form comment-<digits>, optionally followed by -open.
   */
  private static final Pattern commentIdPattern = Pattern.compile("comment-\\d+(?:-open)?");

  /**
   * Group 1 is the user name in a query string, ending at the first &, ; or #. A token may appear
   * before or after it.
   */
  private static final Pattern userNamePattern = Pattern.compile("(?:atl_token=[a-zA-Z0-9_-]+[&])?name=([^&;#]*)(?:[?]atl_token=[a-zA-Z0-9_-]+)?");

  // links in comment footers that refer to edit and delete comment operations
  private static final Pattern editCommentPattern = Pattern.compile("/secure/EditComment[!]default.jspa[?]");
  private static final Pattern deleteCommentPattern = Pattern.compile("/secure/DeleteComment[!]default.jspa[?]");

  /**
   * Receives every result; its releaseContext() value serves as the numeric issue id in all URLs
   * and link checks.
   */
  private UserPrefsUpdate issue;

  // set when a manage-watchers link is found; otherwise the lists of watchers and voters are unknown
  private boolean watcherLinkFound;

  /**
   * Set only inside parseUserList, when the watcher page has a start-watchers form.
   */
  private boolean autoWatchEnabled;

  public IssueWatchInfoLoader(ProjectContext context, UserPrefsUpdate prefs) {
    super(context, prefs.getContext(), true);
    issue = prefs;
  }

  /**
   * Nothing is loaded here; performCleanup makes all the requests.
   */
  @Override
  protected void performLoad() {
  }

  @Override
  protected void performCleanup() {
    Element doc = newDueDateHandler();
    int issueKey = issue.releaseContext();
    String watchListUrl = getBaseUrl() + "/secure/ManageWatchers!default.jspa?id=" + issueKey + "&decorator=none";
    String votersUrl = getBaseUrl() + "/secure/ViewVoters!default.jspa?id=" + issueKey + "&decorator=none";

    // Must run before both parseUserList calls. Finding the manage-watchers link here sets
    // watcherLinkFound, and without it both lists stay null.
    issue.setRowLimit(findWatcherCount(doc));
    // True when this issue's watch link carries the action false or unwatch. False for any other
    // matched action. Null when no watch link for this issue exists.
    Boolean watchResult = findVoteOrWatchState(doc, watchLinkPatterns, "false", "unwatch");
    issue.setCompactMode(watchResult);
    issue.setColumns(parseUserList(watchListUrl, "watcher_link_", true, "watcher"));
    // Read only after the watcher-list parse, which is the only place that can set it.
    issue.setShowEmpty(autoWatchEnabled);

    // True only for an unvote link. setShowClosed gets whether any vote link for this issue was
    // found at all.
    Boolean votesResult = findVoteOrWatchState(doc, voteLinkPatterns, "unvote");
    issue.setShowClosed(votesResult != null);
    issue.setAutoRefresh(votesResult);
    issue.setFilters(parseUserList(votersUrl, "voter_link_", false, "voter"));
    // Comment permissions come from the same issue page, so no further request is made.
    findPoweredByMessage(doc);
  }

  /**
   * Fetches the issue page and turns error pages into exceptions. A not-exist page throws
   * IssueNotFoundException; after that, HtmlErrorParser checks for access-denied and
   * login-required pages. On success the root element is returned.
   */
  private Element newDueDateHandler() {
    Document doc = lookupValue(getBaseUrl() + "/secure/ViewIssue.jspa?id=" + issue.releaseContext(), true).execute().getDocument();
    Element rootElement = doc.getRootElement();
    if (HtmlErrorParser.isNotExistPage(doc))
      throw new IssueNotFoundException("[" + issue.releaseContext() + "]");
    HtmlErrorParser.throwIfAccessDenied(rootElement, "view", null);
    HtmlErrorParser.throwIfLoginRequired(rootElement);
    return rootElement;
  }

  /**
   * @return list of usernames corresponding to the given link fragment, or null if the list is
   * unknown.
   */
  private List parseUserList(String url, String linkFragment, boolean findAutoWatch, String requestType) {
    try {
      // Without the manage-watchers link on the issue page, the list is treated as unknown and no
      // request is made.
      if (!watcherLinkFound)
        return null;

      Document doc = lookupValue(url, true).execute().getDocument();
      Element root = doc.getRootElement();

      if(HtmlErrorParser.isNotExistPage(doc))
        throw new IssueNotFoundException("[" + issue.releaseContext() + "]");

      HtmlErrorParser.throwIfAccessDenied(root, requestType, null);
      HtmlErrorParser.throwIfLoginRequired(root);
      List result = Collections15.arrayList();
      // A <a[id="watcher_link_XXX"][href="/ViewProfile.jspa?name=XXX"]> ... </a>
      for (Iterator it = XmlHelper.descendants(root, "a"); it.hasNext();) {
        Element linkElement = (Element) it.next();
        String id = XmlHelper.getAttribute(linkElement, "id", null, false);
        if (id == null || !id.startsWith(linkFragment))
          continue;
        // The id suffix should equal the decoded name from href. For example, id watcher_link_bob
        // with href name bob gives bob. A mismatch is only logged, and the href name is the one
        // kept.
        String usernameInId = id.substring(linkFragment.length());
        String href = XmlHelper.getAttribute(linkElement, "href", null, true); // expected: ViewProfile.jspa?name=user
        if (href == null)
          continue;
        Matcher m = profileLinkPattern.matcher(href);
        if (m.find()) {
          // The name is percent-decoded as UTF-8, so %20 becomes a space.
          String username = URLDecoder.decode(m.group(1), "UTF-8");
          if (!usernameInId.equals(username))
            Log.warn("inconsistent " + requestType + " entry: [" + usernameInId + "][" + username + "]");
          result.add(username);
        }
      }
      // Only the watcher request looks for the form. The first post form whose action names
      // startWatchers sets autoWatchEnabled; otherwise it stays as it was.
      if (findAutoWatch) {
        // look for a form with action=".*ManageWatchers!startWatchers.jspa"
        for (Iterator it = XmlHelper.findElements(root, "form", "method", "post").iterator(); it.hasNext();) {
          Element form = (Element) it.next();
          String action = XmlHelper.getAttribute(form, "action", null, true);
          if (action != null && action.contains("ManageWatchers!startWatchers.jspa")) {
            autoWatchEnabled = true;
            break;
          }
        }
      }
      return result;
    } catch (AuthException e) {
      // the list is undetermined
      Log.debug("cannot get " + requestType + " list", e);
      return null;
    } catch (UnsupportedEncodingException e) {
      // Every JVM supports UTF-8, so the checked exception is turned into an Error.
      throw new Error(e);
    }
  }

  /**
   * Checks every link on the page against each pattern in turn. The first match whose group 1
   * equals this issue's id decides the result: true if group 2 is one of values, false otherwise.
   * A match for another id is logged and scanning goes on. Null means no link for this issue
   * matched.
   */
  private Boolean findVoteOrWatchState(Element doc, Pattern[] linkPatterns, String ... values) {
    for (Iterator it = XmlHelper.descendants(doc, "a"); it.hasNext();) {
      Element linkElement = (Element) it.next();
      String url = XmlHelper.getAttribute(linkElement, "href", null, true);
      if (url == null)
        continue;
      for (Pattern p : linkPatterns) {
        Matcher m = p.matcher(url);
        if (m.find()) {
          String issueNo = m.group(1);
          if (issue.releaseContext() != Util.toInt(issueNo, -1))
            Log.warn("action link for other issue [" + issueNo + "][" + issue.releaseContext() + "][" + p.pattern() + "]");
          else
            return ArrayUtil.indexOf(values, m.group(2)) >= 0;
        }
      }
    }
    return null;
  }

  public void findPoweredByMessage(Element doc) {
    // Each of the four flags stays null until a comment of the matching kind has been seen.
    Boolean owSort = null;
    Boolean allSort = null;
    Boolean owHideSubs = null;
    Boolean allHideSubs = null;
    // comments by the current user give the permissions on own comments, other comments the permissions on all
    for (Element comment : (Iterable<Element>) findAtlassianFooter(doc)) {
      // The triple is (own, canEdit, canDelete).
      Triple thisEntry = parseCommentFlags(comment);
      Boolean own = (Boolean) thisEntry.getFirst();
      boolean sort = (Boolean) Util.NN(thisEntry.getSecond(), Boolean.valueOf(false));
      boolean hideSubs = (Boolean) Util.NN(thisEntry.getThird(), Boolean.valueOf(false));
      // A comment with no author link cannot be classed. With assertions on this fails; otherwise
      // the comment is logged and skipped.
      if (own == null) {
        String commentXml = XmlHelper.toDebugString(comment);
        assert false : commentXml;
        Log.warn("could not find author in comment [" + commentXml + ']');
        continue;
      }
      // Own comments set the own-comment edit and delete flags directly.
      if (own) {
        warnIfConflict(owSort, owHideSubs, sort, hideSubs, comment, "own");
        owSort = sort;
        owHideSubs = hideSubs;
        issue.setSortAscending(sort);
        issue.setHideSubtasks(hideSubs);
      } else {
        warnIfConflict(allSort, allHideSubs, sort, hideSubs, comment, "all");
        allSort = sort;
        allHideSubs = hideSubs;
        // Other users' comments give the all-comments flags. Being able to edit or delete any
        // comment implies the same for own comments, so a true flag here also sets the own value.
        issue.setGroupBy(sort);
        issue.setExpanded(hideSubs);
        if (sort) {
          owSort = true;
          issue.setSortAscending(true);
        }
        if (hideSubs) {
          owHideSubs = true;
          issue.setHideSubtasks(true);
        }
      }
      // Stops reading comments once all four flags are known.
      if (owSort != null && owHideSubs != null && allSort != null && allHideSubs != null)
        break;
    }
  }

  private static Iterable findAtlassianFooter(Element root) {
    // Comment blocks are the div elements whose id matches commentIdPattern.
    return Collections15.iterableOnce(XmlHelper.descendantsMatching(root, "div", "id", commentIdPattern, XmlHelper.PREDICATE));
  }

  /**
   * Goes through every link in the comment. A link with a user name in its query decides
   * authorship, by comparing that name with getPreferredUrl(). Edit and delete links set the
   * flags. The loop stops early once both flags are true and authorship is known. With assertions
   * on, several author links must agree.
   */
  private Triple parseCommentFlags(Element comment) {
    Boolean own = null;
    boolean canEdit = false;
    boolean canDelete = false;
    for (Element link : (Iterable<Element>) (Iterable) Collections15.iterableOnce(XmlHelper.descendants(comment, "a"))) {
      String currentUser = extractAuthor(link);
      if (currentUser != null) {
        Boolean newOwn = currentUser.equals(getPreferredUrl());
        assert own == null || own == newOwn : XmlHelper.toDebugString(comment) + "------------------\r\n\r\n" + XmlHelper.toDebugString(link);
        own = newOwn;
      }
      // A missing href becomes an empty string, which matches neither pattern.
      final String linkHref = XmlHelper.getAttribute(link, "href", "", true);
      canEdit |= editCommentPattern.matcher(linkHref).find();
      canDelete |= deleteCommentPattern.matcher(linkHref).find();
      if (canEdit && canDelete && own != null)
        break;
    }
    return Triple.of(own, canEdit, canDelete);
  }

  /**
   * Parses the href as an escaped URI and returns group 1 of userNamePattern found in its query;
   * for example, query name=bob gives bob. It returns null when nothing matches or the href is not
   * a valid URI; the invalid case also fails an assertion when assertions are on.
   */
  private String extractAuthor(Element link) {
    final String url = XmlHelper.getAttribute(link, "href", "", true);
    try {
      final URI uri = new URI(url, true);
      final String query = Util.NN(uri.getQuery());
      final Matcher matcher = userNamePattern.matcher(query);
      if (!matcher.find())
        return null;
      return matcher.group(1);
    } catch (URIException e) {
      assert false : e;
      return null;
    }
  }

  /**
   * Warns only when a flag already recorded for this comment class differs from the new one. A
   * null recorded value means nothing has been seen yet. The locale argument only labels the
   * message.
   */
  private void warnIfConflict(Boolean thisSort, Boolean thisHideSubs, boolean sort, boolean hideSubs, Element comment,
    String locale) {
    if ((thisSort != null && thisSort != sort) || (thisHideSubs != null && thisHideSubs != hideSubs)) {
      String details = thisSort + " " + sort + " | " + thisHideSubs + " " + hideSubs + " [" +
        XmlHelper.toDebugString(comment) + ']';
      assert false : details;
      Log.warn("conflicting comment permissions for " + locale + ": " + details);
    }
  }

  /**
   * Finds the watcher count: first near the manage-watchers link, then in the issue details table, preferring
   * the row labelled "Watchers".
   */
  private Integer findWatcherCount(Element root) {
    // first, look for the manage-watchers link
    Integer result1 = findWatcherCountInLinks(root);
    if (result1 != null)
      return result1;
    // if failed, search for label (locale-dependent)
    Element detailedInfoTable = XmlHelper.findElement(root, "table", "id", "issuedetails");
    // Without the details table no count can be found, so null is returned.
    if (detailedInfoTable == null) {
      Log.warn("cannot find issue detail table for issue " + issue.releaseContext());
      return null;
    }
    Integer nearestAlmostTheSame = null;
    List rows = XmlHelper.findElements(detailedInfoTable, "tr");
    // Rows are scanned from last to first. A Watchers row with a count returns at once. Otherwise
    // the first count met in another row, in this order, is kept as a fallback. For example,
    // counts in rows 2 and 7 and no Watchers row give row 7's value.
    for (int i = rows.size() - 1; i >= 0; i--) {
      Element tr = (Element) rows.get(i);
      List tds = tr.getChildren();
      // Rows without both a label cell and a value cell are skipped.
      if (tds.size() < 2)
        continue;
      Element labelTd = (Element) tds.get(0);
      String label = XmlHelper.getText(labelTd);
      // look for "Watchers"
      if (label.contains("Watchers")) {
        // The value cell and its parents are searched, at most 5 levels, stopping at the row.
        Integer result = parseCountNear((Element) tds.get(1), 5, "tr");
        if (result != null)
          return result;
      } else if (nearestAlmostTheSame == null) {
        // fall back to a count found in another row
        Integer almostTheSame = parseCountNear((Element) tds.get(1), 5, "tr");
        if (almostTheSame != null)
          nearestAlmostTheSame = almostTheSame;
      }
    }
    if (nearestAlmostTheSame == null)
      Log.warn("cannot determine watcher count for issue " + issue.releaseContext());
    return nearestAlmostTheSame;
  }

  /**
   * Any link to this issue's manage-watchers page sets watcherLinkFound, even when no count lies
   * near it. Links are tried in document order until one yields a count.
   */
  private Integer findWatcherCountInLinks(Element root) {
    Element link;
    for (Iterator it = XmlHelper.descendants(root, "a"); it.hasNext();) {
      link = (Element) it.next();
      String href = XmlHelper.getAttribute(link, "href", null, true);
      if (href != null && href.contains("/secure/ManageWatchers!default.jspa?id=" + issue.releaseContext())) {
        watcherLinkFound = true;
        // the count is looked up near the link, within its table cell
        Integer result = parseCountNear(link, 5, "td");
        if (result != null)
          return result;
      }
    }
    return null;
  }

  /**
   * Checks countHolder and then its parents, at most maxHeight elements in all. Returns the first
   * whose text Util.toInt reads as 0 or more. The stop-tag element is still checked before the
   * walk ends. For example, a link inside a span inside a td, with stop tag td, checks the link,
   * the span and the td.
   */
  private Integer parseCountNear(Element countHolder, int maxHeight, String structuralTagToStop) {
    if (countHolder == null)
      return null;
    int count = 0;
    Element e = countHolder;
    while (e != null && count < maxHeight) {
      int result = Util.toInt(XmlHelper.getText(e), -1);
      if (result >= 0)
        return result;
      if (e.getName().equalsIgnoreCase(structuralTagToStop))
        break;
      e = e.getParentElement();
      count++;
    }
    return null;
  }
}
