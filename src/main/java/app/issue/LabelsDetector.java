/*
 * Two matcher variants are tried in order for each project that has a key. The first variant whose
 * page is recognized handles that project, and labels from all projects build up in one map from
 * field group to label set. If no variant recognizes the first keyed project, the loop stops
 * early. The map, even if empty, is published as one LABELS server-data entry.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.jdom.Element;

/**
 * Iterates over the projects of a server and collects the labels found on their label pages,
 * grouped by field.
 */
abstract class LabelsDetector {
  /**
   * Order matters: the first variant that recognizes a page wins, so the second runs only where
   * the first fails.
   */
  private static final LabelsDetector[] PROVIDERS = {
    new LabelUrlMatcher(),
    new LabelLinkMatcher()
  };

  private final String urlFormat;
  private final String projectKey;
  private final String containerSelector;
  private final String itemSelector;
  private final String labelSelector;
  private final Pattern hrefPattern;
  private final Pattern labelPattern;


  static void detectLabels(DocumentSource source, List allProjects) {
    Map results = Collections15.hashMap();
    boolean firstPass = true;
    for (Iterator iterator = allProjects.iterator(); iterator.hasNext();) {
      FieldValues project = (FieldValues)iterator.next();
      String key = (String)project.get(ProjectFields.PROJECT_KEY);
      if (key == null)
        continue;
      boolean processed = false;
      for (int i = 0; i < PROVIDERS.length; i++) {
        LabelsDetector detector = PROVIDERS[i];
        if (detector.detect(source, key, results)) {
          processed = true;
          break;
        }
      }
      // Only the first keyed project can stop the loop; a later project that no variant recognizes
      // is just skipped.
      if (firstPass && !processed) {
        Log.debug("no labels detected on this server");
        break;
      }
      firstPass = false;
    }
    ProjectGroup group = new ProjectGroup(ServerDataType.LABELS);
    FieldValues entry = group.newEntry();
    entry.put(LabelFields.labelMapKey, results);
    source.setServerInfo(group);
  }


  public LabelsDetector(String urlFormat, String projectKey, String containerSelector, String itemSelector, String labelSelector, String hrefPattern, String labelPattern) {
    this.urlFormat = urlFormat;
    this.projectKey = projectKey;
    this.containerSelector = containerSelector;
    this.itemSelector = itemSelector;
    this.labelSelector = labelSelector;
    this.hrefPattern = Pattern.compile(hrefPattern);
    this.labelPattern = Pattern.compile(labelPattern);
  }

  public boolean detect(DocumentSource source, String projectKey, Map results) {
    Collection allfields = Collections15.linkedHashSet();
    // The unfiltered pass, given a collection, gathers field names; each field is then rescanned
    // with selected.field set and no collection.
    boolean jira = scanPage(source, projectKey, null, allfields, results);
    if (jira) {
      for (Iterator it = allfields.iterator(); it.hasNext();) {
        String field = (String)it.next();
        scanPage(source, projectKey, field, null, results);
      }
    }
    return jira;
  }

  private boolean scanPage(DocumentSource source, String projectKey, String field, Collection allfields, Map labels) {
    try {
      boolean jira = false;
      // The format receives the base URL, the project key and this detector's own projectKey
      // string, in that order.
      String url = String.format(urlFormat, source.getBaseUrl(), projectKey, this.projectKey);
      if (field != null)
        url += "&selected.field=" + field;
      Element labelList = XmlHelper.findElement(source.lookupScoped(url, true, "labels").execute().getDocument().getRootElement(), containerSelector, itemSelector, labelSelector);
      // A page without the expected container counts as not recognized, so the next variant gets
      // the project.
      if (labelList == null)
        return false;
      String prevfield = null;
      Collection prevlabels = null;
      for (Iterator iterator = XmlHelper.descendants(labelList, "a"); iterator.hasNext();) {
        Element href = (Element)iterator.next();
        String url2 = XmlHelper.getAttribute(href, "href", null, true);
        if (url2 == null)
          continue;
        if (!jira) {
          // Links are skipped until one contains this detector's projectKey string; that link
          // marks the page as recognized and yields no label itself.
          jira = url2.contains(this.projectKey);
          continue;
        }
        // Only on the unfiltered pass: a link matching hrefPattern adds its first group as a field
        // name instead of being read as a label.
        if (allfields != null) {
          Matcher m = hrefPattern.matcher(url2);
          if (m.find()) {
            allfields.add(m.group(1));
            continue;
          }
        }
        Matcher m2 = labelPattern.matcher(url2);
        if (m2.find()) {
          String label = extractLabel(m2, XmlHelper.getText(href));
          if (label == null)
            continue;
          String group = extractGroup(m2);
          // The first label fixes the group for the whole page; its label set is created in the
          // shared map if it is absent.
          if (prevfield == null) {
            prevfield = group;
            prevlabels = (Collection)labels.get(prevfield);
            if (prevlabels == null) {
              prevlabels = Collections15.linkedHashSet();
              labels.put(prevfield, prevlabels);
            }
          } else {
            // For example, groups a, a, b on one page keep the first two labels and log and drop
            // the third.
            if (!prevfield.equals(group)) {
              Log.warn("inconsistent labels report [" + prevfield + "][" + group + "][" + label + "]");
              continue;
            }
          }
          prevlabels.add(label);
        }
      }
      return jira;
    } catch (HttpStatusException e) {
      // HTTP and parse failures count as not recognized, so the caller tries the next variant.
      Log.warn("ignoring", e);
      return false;
    } catch (IssueParseException e) {
      Log.warn("ignoring", e);
      return false;
    }
  }

  protected abstract String extractLabel(Matcher matcher, String str);

  protected abstract String extractGroup(Matcher matcher);
}
