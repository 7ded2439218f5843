/*
 * Immutable record of one change: its author, creation date, visibility group and roles, security
 * level, owner and index.
 */
package app.issue;

import java.util.Date;

public class ChangeAuthorInfo {
  private final int id;
  private final String author;
  private final Date created;
  private final String group;
  private final String role;
  private final String altRole;
  private final String securityLevel;
  private final String ownerName;
  private final Date ownerDate;
  private final int index;

  public ChangeAuthorInfo(int id, String author,
    Date created, String group, String role, String roleAlt,
    String securityLevel, String ownerName, Date ownerDate, int index) {
    this.id = id;
    this.author = author;
    this.created = created;
    this.group = group;
    this.role = role;
    this.altRole = roleAlt;
    this.securityLevel = securityLevel;
    // An owner date equal to the creation date counts as no owner change, so both owner fields
    // become null. A null owner date keeps the given owner name.
    boolean noOwner = ownerDate != null && ownerDate.equals(created);
    this.ownerName = noOwner ? null : ownerName;
    this.ownerDate = noOwner ? null : ownerDate;
    this.index = index;
  }

  public String getSecurityLevel() {
    return securityLevel;
  }

  public String getAuthor() {
    return author;
  }

  public Date getCreated() {
    return created;
  }

  public String getGroup() {
    return group;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Falls back to the alternative role only when the primary role is null.
   */
  public String getRole() {
    return role != null ? role : altRole;
  }

  // null = unknown
  public Boolean isVisible() {
    // Both roles set gives null. Only the primary role set gives true. A null primary role gives
    // false.
    if (altRole != null && role != null)
      return null;
    return role != null;
  }

  public int getId() {
    return id;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public Date getOwnerDate() {
    return ownerDate;
  }

  @Override
  public String toString() {
    return "JIC#" + id + '[' + securityLevel + " \nby: " + author + " @" + created + " \nsec:" + group + " gr:" + altRole + " role:" + role + " \nup:" + ownerDate + " by " + ownerName + " \nind " + index + ']';
  }
}
