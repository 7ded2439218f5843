/*
 * Describes security groups as items with id, name, description and project-role fields, and
 * supplies their list, lookup and display. The constructor registers the fields, prepares the All
 * Users entry and starts a sorted collection of loaded groups ordered by compareGroups. getGroups
 * narrows that collection to one connection's project, and invalidate reloads it. createValue
 * turns a stored group into a ScopedSetting, filling a missing name from the id and inferring
 * project role from a numeric id. findGroupById and createGroup find or make group items, and the
 * column values answer with the id or a display name that ends in " (role)" for project roles.
 */
package app.issue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class SecurityGroupProvider implements Comparator, FieldType3, ColumnKeys {
  final Artifact groupKey;
  final FieldBinding idField;
  private final Artifact noSecurityGroupKey;
  private final FieldBinding nameField;
  private final FieldBinding descriptionField;
  private final FieldBinding projectRoleField;

  private final IssueValueProvider lookup;
  private final ReferenceLoader groupsReference;
  private final ItemCollection allGroups;

  private static final String ROLE_SUFFIX = " (role)";

  private ColumnValue allUsersGroup;
  /**
   * Guards the lazy creation of allUsersGroup.
   */
  private final Object lock = new Object();

  public SecurityGroupProvider(FieldBuilder fields) {
    idField = fields.addStringBinding("id", "ID", false, false);
    nameField = fields.addStringBinding("name", "Name", false, false);
    descriptionField = fields.addStringBinding("description", "Description", true, false);
    projectRoleField = fields.addBooleanField("isProjectRole", "Project Role?", false);
    groupKey = fields.getAttribute();
    lookup = new SecurityGroupColumn(this);
    // This singleton key stands for no security group: createValue maps it to All Users, and
    // getDefaultValue returns it.
    noSecurityGroupKey = fields.createSingleton("noSecurityGroup");
    // the All Users entry, which the visibility lists offer first (getAllUsers)
    getAllUsersGroup(noSecurityGroupKey.getFieldValue());
    groupsReference = new ReferenceLoader(this, "securityGroups");
    // The collection is sorted with this object as its comparator, so compare receives
    // ScopedSetting values.
    allGroups = SortedCollections.sorted(Lifespan.FOREVER, groupsReference.getModel(), this);
  }

  public ItemCollection getGroups(Lifespan life, Connection issueProvider) {
    // Without a connection, every group is returned unfiltered.
    if (issueProvider == null)
      return allGroups;
    Artifact projectKey = issueProvider.getProjectKey();
    return FilteredCollections.filter(life, allGroups, new GroupKeyFilter(this, projectKey));
  }

  void writeGroup(ArtifactSink state, FieldValues data) {
    idField.setValue(state, data.get(ProjectRoleFields.ID));
    nameField.setValue(state, data.get(ProjectRoleFields.NAME));
    String description = (String) data.get(ProjectRoleFields.descriptionKey);
    // A missing description leaves the stored one untouched, whereas a missing project-role flag
    // writes false.
    if (description != null)
      descriptionField.setValue(state, description);
    Boolean isProjectRole = (Boolean) data.get(ProjectRoleFields.isProjectRole);
    projectRoleField.setValue(state, isProjectRole != null && isProjectRole);
  }

  @Override
  public UpdateResult collectUpdates(IssueStore ist, ProjectGroup whole) {
    ChangeSet2 changes = new ChangeSet2();
    List entries = whole.getEntries();
    for (Iterator i = entries.iterator(); i.hasNext();) {
      FieldValues values = (FieldValues) i.next();
      // Each entry goes through updateItemWithSelf with lookup, and the collected changes are
      // returned as one delta.
      changes.add(ist.updateItemWithSelf(values, lookup));
    }
    return changes.toDelta();
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue issue) {
    // Only the id and display string columns are answered; every other key gives null.
    if (key == ColumnKeys.idColumn) {
      return idField.get(issue);
    } else if (key == ColumnKeys.displayStringColumn) {
      return decorateName((String) nameField.get(issue),
        (Boolean) projectRoleField.get(issue));
    } else {
      return null;
    }
  }

  private String decorateName(String name, Boolean isProjectRole) {
    // Null or false leaves the name unchanged; true turns e.g. "Developers" into "Developers
    // (role)".
    if (isProjectRole != null && isProjectRole)
      return name + ROLE_SUFFIX;
    return name;
  }

  public String getGroupName(Artifact groupKey) {
    return groupKey != null ? (String) nameField.getStoredValue(groupKey) : null;
  }

  public String getGroupId(Artifact groupKey) {
    return groupKey != null ? (String) idField.getStoredValue(groupKey) : null;
  }

  public boolean isProjectRole(Artifact groupKey) {
    if (groupKey == null)
      return false;
    Boolean ipr = (Boolean)projectRoleField.getStoredValue(groupKey);
    // A missing stored flag counts as not a project role.
    return ipr != null && ipr.booleanValue();
  }

  @Override
  public ColumnValue createValue(FieldValue groupKey, RenderContext rc) {
    // The no-group key always yields the one shared All Users setting.
    if (Util.equals(groupKey, noSecurityGroupKey.getFieldValue()))
      return getAllUsersGroup(groupKey);
    ArtifactValue cached = groupKey.getArtifactValue();
    String id = (String) idField.getValue(cached);
    if (id == null)
      throw new ItemDataException("id null", cached);
    String name = (String) nameField.getValue(cached);
    if (name == null) {
      Log.warn("security group without name [" + id + "]");
      // An id for which Util.toInt with default -1 gives -1 is used as the name unchanged, e.g.
      // "admins" stays "admins". Any other id is prefixed, e.g. "42" gives "id:42".
      if (Util.toInt(id, -1) == -1) {
        // non-numeric
        name = id;
      } else {
        name = "id:" + id;
      }
    }
    Boolean isProjectRole = (Boolean) projectRoleField.getValue(cached);
    boolean pr;
    if (isProjectRole != null)
      pr = isProjectRole.booleanValue();
    else {
      // With no stored flag, a numeric id means a project role, e.g. "10010" gives true and
      // "staff" gives false.
      pr = Util.toInt(id, -1) != -1;
    }
    String description = (String) descriptionField.getStoredValue(groupKey);
    // Project roles get 0 as the first sort key and other groups 1, followed by the id; All Users
    // uses Long.MIN_VALUE.
    SortKey sortKey = SortKey.of(pr ? 0L : 1L, id);
    // The name is decorated from the stored flag only, so a project role inferred from the id
    // shows no " (role)" suffix.
    return new ScopedSetting(groupKey, decorateName(name, isProjectRole), sortKey,
      id, description, pr);
  }

  private ColumnValue getAllUsersGroup(FieldValue groupKey) {
    // Creation is lazy and locked, so concurrent callers share one instance, and the key passed by
    // the first caller is the one kept.
    synchronized (lock) {
      if (allUsersGroup == null)
        allUsersGroup = new ScopedSetting(groupKey, "All Users", SortKey.of(Long.MIN_VALUE),
          null, "", false);
      return allUsersGroup;
    }
  }

  @Override
  public FieldType3 getFieldType() {
    return this;
  }

  public ColumnValue getGroupByKey(Artifact groupKey, RenderContext rc) {
    return rc.render(groupKey.getFieldValue(), this);
  }

  public FieldValue findGroupById(String id, IssueProvider p) {
    if (id == null)
      return null;
    // An existing group is used first. Otherwise one is created with names by the createValue rule,
    // e.g. id 42 gives "id:42" and marks a project role.
    FieldValue found = p.findByKey(id, lookup);
    if (found != null)
      return found;
    FieldValues data = new FieldValues();
    data.put(ProjectRoleFields.ID, id);
    boolean isProjectRole = Util.toInt(id, -1) != -1;
    data.put(ProjectRoleFields.NAME, isProjectRole ? "id:" + id : id);
    data.put(ProjectRoleFields.isProjectRole, isProjectRole);
    return p.findIssue(id, lookup, data);
  }

  public FieldValue createGroup(String name, boolean isProjectRole, IssueProvider provider) {
    // A null or empty name creates nothing.
    if (name == null || name.length() == 0)
      return null;
    ItemCreator sink = provider.getConnection().getWriter().createItem(groupKey, true);
    // The name fills both the name and the id columns, so a group created here has its name as its
    // id.
    sink.setValue(nameField.getColumnKey(), name, true);
    // a group that the connection doesn't list is shown by the name that the comment gives
    sink.setValue(idField.getColumnKey(), name, false);
    sink.setValue(projectRoleField.getColumnKey(), isProjectRole, true);
    // the connection's own group, which its visibility lists offer
    sink.setValue(IssueAttributes.CONNECTION, provider.getCache().getContext(), true);
    // A null result from commit gives null.
    ArtifactValue ats = sink.commit();
    return ats != null ? ats.getFieldValue() : null;
  }

  @Override
  public Artifact getDefaultValue() {
    return noSecurityGroupKey;
  }

  public ColumnValue getAllUsers() {
    // Returns the instance built in the constructor, so it is non-null once construction has
    // finished.
    return allUsersGroup;
  }

  @Override
  public Artifact getSourceArtifact() {
    return groupKey;
  }

  @Override
  public SortOrder getSortOrder() {
    return SortOrder.DEFAULT;
  }

  @Override
  public List getValues() {
    // No fixed list of values is offered.
    return null;
  }

  public void invalidate() {
    // Reloads the groups of this item type; allGroups is built on the model of this loader.
    groupsReference.load(Lifespan.FOREVER, groupKey, null);
  }

  public int compareGroups(ScopedSetting o1, ScopedSetting o2) {
    // Nulls sort first, then enabled settings come before disabled ones, and finally names are
    // compared ignoring case.
    if (o1 == null)
      return o2 == null ? 0 : -1;
    if (o2 == null)
      return 1;
    if (o1.isEnabled() != o2.isEnabled())
      return o1.isEnabled() ? -1 : 1;
    return o1.getName().compareToIgnoreCase(o2.getName());
  }

  @Override
  public int compare(Object arg0, Object arg1) {
    return compareGroups((ScopedSetting) arg0, (ScopedSetting) arg1);
  }

}
