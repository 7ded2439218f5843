/*
 * Scrapes JIRA HTML pages into a map of project details keyed by project name and reports the
 * complete entries. Ids come first, from the navigator page's pid select or a hidden pid input.
 * Keys, names, leads and URLs then come from rows of the browse-projects table and are matched to
 * the id entries by project name. Entries still missing an id or a key are dropped before
 * reporting, so the three steps must run in this order.
 */
package app.issue;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class ProjectScraper {
  /**
   * Captures the name parameter of a ViewProfile link up to the next ampersand; for example,
   * /secure/ViewProfile.jspa?name=a%40b gives a%40b.
   */
  private static final Pattern VIEW_PROFILE_PATTERN =
    Pattern.compile(".*\\/ViewProfile\\.jspa\\?.*name\\=([^\\&]+)(\\&.*)?");

  /**
   * Group 1 is the whole href and group 2 is the trailing project key after /browse/; for example,
   * /browse/ABC gives ABC.
   */
  private static final Pattern BROWSE_KEY_PATTERN = Pattern.compile("(.*/browse/(" + ProjectKeys.PATTERN + "))$");

  static void loadProjects(DocumentSource ds) {
    // project ids from the project selector
    final Map projects = Collections15.hashMap();
    readProjectSelect(ds, projects);
    // project keys, leads and URLs from the project table
    readIssueRows(ds, projects);
    dropIncomplete(projects);
    ds.reportCollection(projects.values());
  }

  private static void readProjectSelect(DocumentSource ds, Map projects) {
    Document doc = ds.getNavigatorDocument((Integer) null, (Integer) null);
    if (doc == null) {
      Log.warn("cannot load projects");
      return;
    }
    Element root = doc.getRootElement();
    Element select = XmlHelper.findElement(root, "select", "name", "pid");
    if (select != null) {
      for (Iterator<Element> ii = XmlHelper.descendants(select, "option"); ii.hasNext();) {
        Element option = ii.next();
        String id = XmlHelper.getAttribute(option, "value", "", true);
        String name = XmlHelper.getElementText(option);
        // An option counts only when its text is non-empty and its value parses as an int other
        // than -1.
        if (id.length() > 0 && name.length() > 0 && Util.toInt(id, -1) != -1) {
          FieldValues details = getOrCreate(projects, name, false);
          String existing = (String) details.get(ProjectFields.ID);
          // For a repeated name the first id is kept; a different id is only logged.
          if (existing == null)
            details.put(ProjectFields.ID, id);
          else if (!existing.equals(id))
            Log.warn("ignoring project with the same name: " + name);
        }
      }
    } else {
      // Without a select, the page is checked for a login prompt first; a hidden pid is then
      // stored under the empty name until a table row claims it.
      HtmlErrorParser.throwIfLoginRequired(root);
      String id = null;
      Element pidInput = XmlHelper.findElement(root, "input", "name", "pid");
      if (pidInput != null && "hidden".equalsIgnoreCase(XmlHelper.getAttribute(pidInput, "type", "", false))) {
        id = XmlHelper.getAttribute(pidInput, "value", "", true).trim();
        // A value that does not parse as a non-negative int is discarded.
        if (Util.toInt(id, -1) < 0) {
          Log.warn("strange pid [" + id + "]");
          id = null;
        }
      }
      if (id != null) {
        FieldValues v = getOrCreate(projects, "", false);
        v.put(ProjectFields.ID, id);
      }
    }
  }

  private static void readIssueRows(DocumentSource ds, final Map projects) {
    for (Iterator ii = XmlHelper.descendants(ds.getBrowseProjectsDocument().getRootElement(), "tr"); ii.hasNext();) {
      Element tr = (Element) ii.next();
      Set issueTypeNames = null;
      List tds = tr.getChildren("td");
      for (Iterator jj = tds.iterator(); jj.hasNext();) {
        Element td = (Element) jj.next();
        if (XmlHelper.findChild(td, "a") == null) {
          // cell without a link: an upper-case text may be a project key
          String name = XmlHelper.getText(td);
          // A row qualifies only if some cell without a link holds text equal to its upper-cased
          // form; those texts become the candidate keys.
          if (name != null && name.length() > 0 && name.equals(Util.upper(name))) {
            if (issueTypeNames == null)
              issueTypeNames = Collections15.hashSet();
            issueTypeNames.add(name);
          }
        }
      }
      if (issueTypeNames == null)
        continue;
      // looks like a project row
      String projectKey = null;
      String projectName = null;
      String projectUrl = null;
      String projectHomeUrl = null;
      String projectLead = null;
      String projectLeadName = null;
      for (Iterator jj = tds.iterator(); jj.hasNext();) {
        Element td = (Element) jj.next();
        Element a = XmlHelper.findChild(td, "a");
        if (a != null) {
          String href = XmlHelper.getAttribute(a, "href", null, true);
          String text = XmlHelper.getElementText(a);
          if (href != null) {
            // Only relative links are matched as browse links, and the key must also appear as
            // plain text in the same row, as with a cell ABC beside a link /browse/ABC.
            if (href.indexOf("://") < 0) {
              Matcher m = BROWSE_KEY_PATTERN.matcher(href);
              if (m.matches()) {
                String key = m.group(2);
                if (issueTypeNames.contains(key)) {
                  projectKey = key;
                  projectName = text;
                  projectUrl = CookieUtil.resolveUrl(m.group(1), ds.getBaseUrl());
                }
              }
            }
            // A link whose text equals its own href is taken as the project's home page.
            if (href.equals(text)) {
              projectHomeUrl = href;
            }
            Matcher m = VIEW_PROFILE_PATTERN.matcher(href);
            if (m.matches()) {
              projectLead = m.group(1);
              try {
                // If decoding fails, the raw parameter value is kept.
                projectLead = URLDecoder.decode(projectLead, "UTF-8");
              } catch (Exception e) {
                // ignore
              }
              projectLeadName = text;
            }
          }
        }
      }
      if (projectKey != null && projectName != null && projectKey.length() > 0 && projectName.length() > 0) {
        // Passing true lets this row claim the entry stored under the empty name by the hidden-pid
        // path.
        FieldValues projectDetails = getOrCreate(projects, projectName, true);
        projectDetails.put(ProjectFields.PROJECT_KEY, projectKey);
        if (projectLead != null)
          projectDetails.put(ProjectFields.LEAD_USER, projectLead);
        if (projectLeadName != null)
          projectDetails.put(ProjectFields.LEAD_USER_NAME, projectLeadName);
        if (projectHomeUrl != null)
          projectDetails.put(ProjectFields.PROJECT_SITE_URL, projectHomeUrl);
        if (projectUrl != null)
          projectDetails.put(ProjectFields.PROJECT_URL, projectUrl);
      }
    }
  }

  private static void dropIncomplete(final Map projects) {
    // drop incomplete projects
    for (Iterator ii = projects.values().iterator(); ii.hasNext();) {
      FieldValues project = (FieldValues) ii.next();
      String id = (String) project.get(ProjectFields.ID);
      String key = (String) project.get(ProjectFields.PROJECT_KEY);
      // A table row whose name matched no select option has no id, and an id entry that no row
      // named has no key; both are removed here.
      if (id == null || key == null || id.length() == 0 || key.length() == 0) {
        ii.remove();
      }
    }
  }

  private static FieldValues getOrCreate(Map projects, String name, boolean restoreEmpty) {
    FieldValues v = (FieldValues) projects.get(name);
    if (v == null) {
      // Example: the hidden-pid path stores id 10000 under "" as the only entry, and the first row
      // named Alpha removes it and stores it again under Alpha with its name set, so the id and
      // key meet. If the only entry has another name, remove finds nothing and a fresh entry is
      // made.
      if (restoreEmpty && projects.size() == 1) {
        // reuse the entry stored under an empty name when it is the only one
        v = (FieldValues) projects.remove("");
      }
      if (v == null)
        v = new FieldValues();
      v.put(ProjectFields.NAME, name);
      projects.put(name, v);
    }
    return v;
  }
}
