/*
 * Keeps a sorted map from decimal value to item id, filled by refresh from the issues that match
 * the host context's constraint. findHigherValue returns the id for the smallest value strictly
 * above the one given, or null if there is none.
 */
package app.issue;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Caches item ids keyed by a decimal field value; rebuilt when the version changes.
 */
class SortedValueCache {
  private final IssueSource issueSource;
  private final Artifact valueArtifact;
  private final Artifact countArtifact;
  private final TreeMap sortedValues = new TreeMap();
  /**
   * Starts at 0, so if the service version is 0 on the first call, loading is skipped and the
   * cache stays empty.
   */
  private long lastVersion = 0;

  public SortedValueCache(IssueSource jiraContext, Artifact valueArtifact, Artifact countArtifact) {
    issueSource = jiraContext;
    this.valueArtifact = valueArtifact;
    this.countArtifact = countArtifact;
  }

  public void refresh() {
    long currentVersion = ((Factory) ServiceLocator.get(Factory.class)).getVersion();
    if (currentVersion == lastVersion)
      return;
    sortedValues.clear();

    List list = ((Factory) ServiceLocator.get(Factory.class)).getQuery().filter(issueSource.getHostContext().createConstraint(new CommandFactory())).toList();
    FieldBinding f = issueSource.getIssueContext().fieldBindings.labelsField;

    for (Iterator ui = list.iterator(); ui.hasNext();) {
      ArtifactValue issue = (ArtifactValue) ui.next();
      Bindings bb = issue.getBindings(valueArtifact);
      BigDecimal value = (BigDecimal) bb.get(BigDecimal.class);
      // A missing decimal falls back to parsing the string binding. Text that fails to parse is
      // skipped like a missing value: "1.50" parses but "n/a" does not.
      if (value == null) {
        String s = (String) bb.get(String.class);
        if (s != null) {
          try {
            value = new BigDecimal(s);
          } catch (Exception e) {
            // ignore
          }
        }
      }
      if (value == null)
        continue;

      Integer id = (Integer) f.get(issue);
      if (id == null)
        continue;

      // Equal values overwrite each other, so for duplicates the last issue in query order wins.
      sortedValues.put(value, (long) id.intValue());
    }

    // The version is recorded only after a full rebuild, so an exception partway through makes the
    // next call rebuild again.
    lastVersion = currentVersion;
  }

  public Long findHigherValue(BigDecimal value) {
    Map.Entry entry = sortedValues.higherEntry(value);
    return entry == null ? null : (Long) entry.getValue();
  }
}
