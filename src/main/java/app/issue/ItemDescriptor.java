/*
 * Holds the identity and display data of one issue item: its project, owner, key or id, name,
 * optional reference, and up to six icon handles. The two factory methods build it either from a
 * creation request or from a bare key. Identity works in layers. A reference, when present,
 * decides equality. Otherwise project, owner, mode and shared must match, and then either the ids
 * or the keys. The list helpers match items with that same rule.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Describes an issue item: key, name, project, owner, icons and reference.
 */
public class ItemDescriptor {
  /**
   * Mode that marks a descriptor as default; both factory methods use it, and isPrivate and
   * isShared are true only in this mode.
   */
  private final static int DEFAULT_MODE = -100;

  private final String key;
  private final String name;
  private final IssueType issueType;
  private final IssueSource project;
  private final Artifact owner;
  private final long id;
  private final IconHandle smallIcon;
  private final IconHandle mediumIcon;
  private final IconHandle largeIcon;
  private final IconHandle tinyIcon;
  /**
   * Built on first use by getIcon; NullIcon.INSTANCE records that there is no icon, so the icon is
   * not rebuilt.
   */
  private Icon cachedIcon;
  private final FieldValue reference;
  private final int mode;
  private final boolean shared;
  private final IconHandle bigIcon;
  private final IconHandle menuIcon;

  public final static Logger LOG = Logger.create(ItemDescriptor.class);

  /**
   * Asserts that project, owner and name are present, and that the item has a key or an id of 0 or
   * more.
   */
  ItemDescriptor(IssueSource project, Artifact owner, String key, String name, IssueType issueType,
    IconHandle smallIcon, IconHandle mediumIcon, IconHandle largeIcon, IconHandle tinyIcon, long id,
    FieldValue reference, int mode, boolean shared, IconHandle bigIcon, IconHandle menuIcon) {
    this.shared = shared;
    assert project != null;
    assert owner != null;
    assert key != null || id >= 0;
    assert name != null;
    this.project = project;
    this.owner = owner;
    this.key = key;
    this.name = name;
    this.issueType = issueType;
    this.smallIcon = smallIcon;
    this.bigIcon = bigIcon;
    this.mediumIcon = mediumIcon;
    this.largeIcon = largeIcon;
    this.tinyIcon = tinyIcon;
    this.id = id;
    this.reference = reference;
    this.mode = mode;
    this.menuIcon = menuIcon;
  }

  /**
   * Returns null when the fields yield no project. Icons are taken from the request's values in
   * this order: small from status, medium from priority, large from resolution, tiny from project,
   * big from type, and menu from assignee. The id comes from the request's item.
   */
  public static ItemDescriptor fromContext(CreateRequest item, Artifact owner) {
    IssueFields2 source = (IssueFields2) item.getValue(IssueFields2.KEY);
    IssueSource project = IssueSource.fromIssueFields(source);
    if (project == null)
      return null;
    IssueFieldSet metadata = project.getFieldContext().getFieldSet();
    String summary = summaryOf(source);
    return new ItemDescriptor(project, owner, (String) item.getValue(metadata.key), summary,
      (IssueType) item.getValue(metadata.type), (IconHandle) item.getValue(metadata.status),
      (IconHandle) item.getValue(metadata.priority), (IconHandle) item.getValue(metadata.resolution),
      (IconHandle) item.getValue(metadata.project), item.getItem().getId(), null, DEFAULT_MODE, false,
      (IconHandle) item.getValue(metadata.type), (IconHandle) item.getValue(metadata.assignee));
  }

  private static String summaryOf(IssueFields2 source) {
    IssueLinkService links = (IssueLinkService) source.get(IssueLinkService.LOG);
    return links.getSummary();
  }

  /**
   * A blank or null key gives null. The result has no icons, no issue type and id -1, so it can be
   * matched only by key.
   */
  public static ItemDescriptor fromKey(String issueKey, IssueFields2 source) {
    if (issueKey == null || issueKey.trim().length() == 0)
      return null;
    IssueSource project = IssueSource.fromIssueFields(source);
    if (project == null)
      return null;
    final String summary = summaryOf(source);
    return new ItemDescriptor(project, source.getItem(), issueKey, summary, null, null, null, null, null, -1, null,
      DEFAULT_MODE, false, null, null);
  }

  public String getName() {
    return name;
  }

  public String getKey() {
    return key;
  }

  public IssueType getIssueType() {
    return issueType;
  }

  public IconHandle getBigIcon() {
    return bigIcon;
  }

  public IconHandle getSmallIcon() {
    return smallIcon;
  }

  public IconHandle getMediumIcon() {
    return mediumIcon;
  }

  public IconHandle getLargeIcon() {
    return largeIcon;
  }

  /**
   * The view of the item's connection, where an item is selected by its id.
   */
  public ObservableList getView() {
    return project.getView();
  }

  public IssueSource getProject() {
    return project;
  }

  public Artifact getOwner() {
    return owner;
  }

  public FieldValue getReference() {
    return reference;
  }

  public boolean isDefaultMode() {
    return mode == DEFAULT_MODE;
  }

  /**
   * Outside the default mode an item is neither private nor shared.
   */
  public boolean isPrivate() {
    return isDefaultMode() && !shared;
  }

  public boolean isShared() {
    return isDefaultMode() && shared;
  }

  public long getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ItemDescriptor))
      return false;
    ItemDescriptor other = (ItemDescriptor) o;
    // When either side has a reference, only the references are compared.
    if (reference != null || other.reference != null)
      return FieldUtils.equal(reference, other.reference);
    return isSameAs(other);
  }

  @Override
  public int hashCode() {
    // The fallback hash uses project identity, mode and shared. isSameAs requires all three to
    // match, so equal descriptors without references hash alike.
    if (reference != null)
      return reference.hashCode();
    // '+' binds tighter than '^': with mode -100 and shared, this is the project's identity hash ^ -99.
    return System.identityHashCode(project) ^ mode + (shared ? 1 : 0);
  }

  public Icon getIcon() {
    // Must run on the thread Bootstrap.checkThread accepts. Icons are gathered in the order
    // medium, small, large; null handles and null icons are dropped. One icon is used as is, two
    // or more are combined, and none makes this return null.
    Bootstrap.checkThread();
    if (cachedIcon == null) {
      List icons = Collections15.arrayList(3);
      addIcon(icons, mediumIcon);
      addIcon(icons, smallIcon);
      addIcon(icons, largeIcon);
      int count = icons.size();
      if (count == 0)
        cachedIcon = NullIcon.INSTANCE;
      else if (count == 1)
        cachedIcon = (Icon) icons.get(0);
      else
        cachedIcon = CompositeIcon.create(0, 0, icons);
    }
    return cachedIcon == NullIcon.INSTANCE ? null : cachedIcon;
  }

  private void addIcon(List icons, IconHandle iid) {
    if (iid != null) {
      Icon icon = iid.getIcon();
      if (icon != null)
        icons.add(icon);
    }
  }

  /**
   * Looks the item up by id first. If it is not found, the lookup falls back to the project's
   * issue with the same key, and returns null when there is no key.
   */
  public Artifact resolve(Factory repository) {
    try {
      return repository.getArtifact(id);
    } catch (ArtifactNotFoundException ex) {
      if (key == null || key.length() == 0) {
        assert false;
        return null;
      }
      ArtifactValue issue = project.findIssueByKey(key);
      assert issue != null : id + " " + key;
      return issue;
    }
  }

  public IconHandle getMenuIcon() {
    return menuIcon;
  }

  public IconHandle getTinyIcon() {
    return tinyIcon;
  }

  /**
   * Same non-negative ids settle the match even when the keys differ. Otherwise the keys must be
   * equal. For example, ids 5 and 5 match, while ids -1 and -1 are decided by key.
   */
  public boolean isSameAs(ItemDescriptor other) {
    if (reference != null && other.reference != null)
      return FieldUtils.equal(reference, other.reference);
    if (project != other.project)
      return false;
    if (!FieldUtils.equal(owner, other.owner))
      return false;
    if (mode != other.mode)
      return false;
    if (shared != other.shared)
      return false;
    if (id >= 0 && other.id >= 0 && id == other.id)
      return true;
    if (!Util.equals(key, other.key))
      return false;
    return true;
  }

  public static int indexOfItem(List itemList, ItemDescriptor lookingFor) {
    int count = itemList.size();
    for (int i = 0; i < count; i++) {
      ItemDescriptor item = (ItemDescriptor) itemList.get(i);
      if (lookingFor.isSameAs(item))
        return i;
    }
    return -1;
  }

  /**
   * Removes each matched item from list2, so a true result leaves the caller's list2 empty.
   */
  public static boolean containsSameItems(List list1, List list2) {
    if (list1.size() != list2.size())
      return false;
    for (Iterator ii = list1.iterator(); ii.hasNext();) {
      ItemDescriptor item1 = (ItemDescriptor) ii.next();
      int index2 = indexOfItem(list2, item1);
      if (index2 < 0)
        return false;
      list2.remove(index2);
    }
    return list2.isEmpty();
  }
}
