/*
 * Issue field for security levels, with a singleton "no security level" default shown as None.
 * collectUpdates asks the project's page state whether its levels changed. If they did, items are
 * collected through a lazily created counting delegate; otherwise the parent's update runs.
 * Incoming levels with id "-1" are not added. Built values gather the matching level items from
 * the project's page state.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.Icon;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class SecurityLevelField extends IconicIssueType {
  private final Artifact noSecurityLevel;
  private final SortOrder sortOrder;
  private final ProjectItem projectItem;
  private final FieldBinding binding;
  final FieldBinding forced;
  /**
   * How many times a level was stored into the item.
   */
  final FieldBinding counter;

  private DelegatingValueHandler delegate;

  public SecurityLevelField(FieldBuilder builder, ProjectItem projectItem, FieldBinding uniqueItemField) {
    super(builder, IssueField.SECURITY_ID, IssueField.SECURITY, DEFAULT_ADD_ONS);
    this.projectItem = projectItem;
    this.binding = uniqueItemField;
    noSecurityLevel = builder.createSingleton("noSecurityLevel");
    // One filter instance serves as both the sort order and the level model.
    sortOrder = new CollectionIssueFilter(this, uniqueItemField);
    forced = builder.addBooleanField("forced", true);
    counter = builder.addIntegerField("counter", true);
  }

  /**
   * Narrows the levels to those of the issue's project.
   */
  public SortOrder getLevelModel() {
    return sortOrder;
  }

  @Override
  public Artifact getDefaultValue() {
    return noSecurityLevel;
  }

  @Override
  protected ColumnValue createResult(Artifact value) {
    return new SecurityLevelValue(value.getFieldValue(), "None", SortKey.of(-1L), "_security_no_set_", null);
  }

  @Override
  public SortOrder getSortOrder() {
    return sortOrder;
  }

  @Override
  public UpdateResult collectUpdates(IssueStore issueStore, ProjectGroup project) {
    FieldValue projectBinding = issueStore.lookup(project.getProjectName(), projectItem.keyColumn);
    // clear stays false unless the project is found, has an id, the store has a database source,
    // and the page state reports updated levels. Any failed step falls back to the parent's
    // update.
    boolean clear = false;
    if (projectBinding != null) {
      Integer projectId = projectItem.getIdOf(projectBinding);
      if (projectId != null) {
        JiraContext origin = issueStore.getDatabaseSource();
        if (origin != null) {
          JiraDependencyCache pageState = origin.getPageState();
          clear = pageState.updateSecurityLevels(projectId, project);
        }
      }
    }
    if (!clear)
      return super.collectUpdates(issueStore, project);
    return collectItems(issueStore, project, getDelegate());
  }

  @Override
  protected void addItem(IssueStore issueStore, IssueValueProvider base, ChangeSet2 change, FieldValues fields) {
    String securityLevelId = (String) fields.get(IconPreferenceKeys.ID);
    // A level id of "-1" is skipped, so no item is created for it. A null id is still passed on.
    if (!"-1".equals(securityLevelId))
      super.addItem(issueStore, base, change, fields);
  }

  /**
   * Synchronized so that concurrent callers share one lazily created delegate.
   */
  private synchronized DelegatingValueHandler getDelegate() {
    if (delegate == null)
      delegate = new CountingListener(this);
    return delegate;
  }

  @Override
  protected ColumnValue buildResult(FieldValue key, ArtifactValue boundIssue, String archetype, SortKey sortKey, String s, Icon icon) {
    SecurityLevelValue bind = new SecurityLevelValue(key, archetype, sortKey, s, icon);
    IssueSource src = getIconFor(boundIssue);
    if (src != null) {
      JiraContext projectContext = src.getCoreContext();
      Collection levels = projectContext.getPageState().findKeysContaining(s);
      // With no source or no matching keys, setLevels is not called.
      if (levels != null && levels.size() > 0) {
        LinkedHashSet levelValues = Collections15.linkedHashSet();
        for (Iterator ii = levels.iterator(); ii.hasNext();) {
          String id = (String) ii.next();
          // Ids that are not numbers become -1 and are skipped. Each remaining id is looked up by
          // the title column, and the items found keep first-seen order without duplicates.
          int levelId = Util.toInt(id, -1);
          if (levelId < 0) continue;
          FieldValue levelItem = projectContext.getDisplayOptions().lookup(Integer.valueOf(levelId), projectItem.titleColumn);
          if (levelItem != null)
            levelValues.add(levelItem);
        }
        bind.setLevels(levelValues);
      }
    }
    return bind;
  }
}
